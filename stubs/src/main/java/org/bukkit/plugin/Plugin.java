package org.bukkit.plugin;

/**
 * Stand-in for the game server API: a loaded plugin.
 */
public interface Plugin {
}
