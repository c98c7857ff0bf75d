package com.cyvazo.bungeecore.spigot;

/**
 * Run every tick; getTPS() measures ticks per second from the real clock over the recent ticks.
 */
public class LagCalculator implements Runnable {

    /**
     * This is a ring of the last 100 tick times. It is static, so every instance shares it.
     */
    private static final long[] TICKS = new long[100];
    private static int count = 0;

    @Override
    public void run() {
        TICKS[count % TICKS.length] = System.nanoTime();
        count++;
    }

    /**
     * Ticks per second over the last ticks recorded, up to 100 of them; 20, the full rate, until
     * two ticks have been seen.
     */
    public static double getTPS() {
        int samples = Math.min(count, TICKS.length);
        if (samples < 2) {
            return 20.0;
        }
        long newest = TICKS[(count - 1) % TICKS.length];
        // The oldest sample lies samples - 1 ticks before the newest. Over 100 ticks 50 ms apart
        // that is 99 * 1e9 / 4.95e9 = 20.
        long oldest = TICKS[(count - samples) % TICKS.length];
        return (samples - 1) * 1_000_000_000.0 / (newest - oldest);
    }
}
