package com.cyvazo.bungeecore.bungee.utils;

import com.cyvazo.bungeecore.bungee.Main;

import java.util.Arrays;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Text helpers shared by the commands and listeners.
 */
public class Utils {

    private static final Pattern IP = Pattern.compile("(?<![\\d.])((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)(?![\\d.])");
    /**
     * Only lowercase letters match, and the last label must be two or more letters, so
     * "PLAY.EXAMPLE.NET" matches only after lowering.
     */
    private static final Pattern DOMAIN = Pattern.compile("\\b([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}\\b");

    /**
     * Turns '&' colour codes into colours.
     */
    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The arguments from start on, joined with spaces.
     */
    public static String getMessage(String[] args, int start) {
        // A start equal to the length gives "", and a start past the length throws.
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }

    public static boolean checkForIp(String text) {
        return IP.matcher(text).find();
    }

    public static boolean checkForDomain(String text) {
        return DOMAIN.matcher(text).find();
    }

    /**
     * The 1-based place of the name in the queue, in queue order; 0 when it is not queued.
     */
    public static int getPosition(String name) {
        // Positions follow the iteration order of the queue map.
        int position = 1;
        for (String queued : Main.getInstance().getQueuePlayers().keySet()) {
            if (queued.equals(name)) {
                return position;
            }
            position++;
        }
        return 0;
    }
}
