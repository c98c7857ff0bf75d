package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.Messenger;

/**
 * Stand-in for the game server API, which is not served: the static door to the running server.
 */
public final class Bukkit {

    private static Server server;

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        // A second call replaces the server; Bukkit throws instead.
        server = running;
    }

    public static Messenger getMessenger() {
        return server.getMessenger();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
