package com.cyvazo.bungeecore.bungee.utils;

import com.cyvazo.bungeecore.bungee.Main;

import java.util.Random;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Utility class for anything related to hubs.
 */

public class HubUtils {

    /**
     * Checks if the player is on a hub.
     * @param player
     * @return
     */
    public static boolean onHub(ProxiedPlayer player) {
        // Needs the player to be connected to a server; getServer() has no server to give before
        // the first connect.
        if (Main.getInstance().getHubList().contains(player.getServer().getInfo().getName())) {
            return true;
        }
        return false;
    }

    /**
     * Returns a random configured hub from the list.
     * @return
     */
    public static ServerInfo getRandomHub() {
        Random random = new Random();
        // nextInt throws when the hub list is empty, such as before the first status run or when
        // every hub is down.
        int randomServerIndex = random.nextInt(Main.getInstance().getHubList().size());
        String randomServer = Main.getInstance().getHubList().get(randomServerIndex);
        return BungeeCord.getInstance().getServerInfo(randomServer);
    }
}
