package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the game server API: the running server.
 */
public interface Server {

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Messenger getMessenger();

    Collection<? extends Player> getOnlinePlayers();
}
