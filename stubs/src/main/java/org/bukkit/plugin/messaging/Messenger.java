package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the game server API: the plugin-message channels.
 */
public interface Messenger {

    void registerOutgoingPluginChannel(Plugin plugin, String channel);
}
