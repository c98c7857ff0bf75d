package com.cyvazo.bungeecore.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LagCalculatorTest {

    /** Before two ticks it reports the full rate; then ticks 20 ms apart measure as 50 a second or a little under. */
    @Test
    void measuresTicksPerSecondFromTheClock() throws InterruptedException {
        // The tick count is static, so the first check needs a JVM in which nothing else has run
        // the calculator.
        LagCalculator calculator = new LagCalculator();
        calculator.run();
        assertEquals(20.0, LagCalculator.getTPS());
        for (int tick = 0; tick < 120; tick++) {
            Thread.sleep(20);
            calculator.run();
        }
        double tps = LagCalculator.getTPS();
        // 20 ms sleeps give at most 50 ticks a second, and oversleeping lowers that. The 120 ticks
        // wrap the 100-slot ring.
        assertTrue(tps > 30 && tps <= 50.5, "measured " + tps);
    }
}
