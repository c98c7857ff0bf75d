package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Stand-in for the game server API: where listeners are registered.
 */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
