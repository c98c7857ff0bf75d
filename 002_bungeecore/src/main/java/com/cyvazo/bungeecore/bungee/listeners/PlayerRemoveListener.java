package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerRemoveListener implements Listener {

    public PlayerRemoveListener() {
        System.out.print("Loading PlayerRemoveListener as Listener");
    }

    @EventHandler
    public void onPlayerQuit(PlayerDisconnectEvent e) {

        ProxiedPlayer player = e.getPlayer();

        // Clears every per-name record so a rejoining player starts unvanished and outside the
        // queue.
        if (Main.getInstance().getVanishedPlayers().contains(player.getName())) {
            Main.getInstance().getVanishedPlayers().remove(player.getName());
        }

        if (Main.getInstance().getQueuePlayers().containsKey(player.getName())) {
            Main.getInstance().getQueuePlayers().remove(player.getName());
        }

        if (Main.getInstance().getAuthorizedQueuePlayers().contains(player.getName())) {
            Main.getInstance().getAuthorizedQueuePlayers().remove(player.getName());
        }

        // Mirrors AltCapper, under the same lock: the host count drops by one and the entry is
        // deleted at zero, so a host with two sessions goes 2 to 1 and then disappears.
        synchronized (Main.getInstance().ipList) {
            if (Main.getInstance().ipList.containsKey(player.getAddress().getHostName())) {

                // A player kicked by the alt cap was counted before the kick, so this takes off only
                // their own count.
                int currentAlts = Main.getInstance().ipList.get(player.getAddress().getHostName());

                currentAlts = currentAlts - 1;


                if (currentAlts == 0) {
                    Main.getInstance().ipList.remove(player.getAddress().getHostName());
                } else {
                    Main.getInstance().ipList.put(player.getAddress().getHostName(), currentAlts);
                }

            }
        }

    }

}
