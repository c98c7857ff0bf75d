package org.bukkit.entity;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the game server API: a player who is online.
 */
public interface Player {

    String getName();

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
