/*
 * Spreads connections to hub servers across all the hubs. When a player has no server yet, or is
 * moving from a non-hub server, and the requested target is in Main's hub list, the target is
 * swapped for HubUtils.getRandomHub().
 */
package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.HubUtils;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinRandomHub implements Listener {

    public JoinRandomHub() {
        System.out.print("Loading JoinRandomHub as Listener");
    }

    @EventHandler
    public void onJoin(ServerConnectEvent e) {

        ProxiedPlayer player = e.getPlayer();
        ServerInfo target = e.getTarget();
        Server server = player.getServer();

        if (server == null) {
            if (Main.getInstance().getHubList().contains(target.getName())) {
                e.setTarget(HubUtils.getRandomHub());
            }
            return;
        }

        // A player who is already on a hub keeps the target they asked for, so moves between hubs
        // are left alone.
        if (Main.getInstance().getHubList().contains(server.getInfo().getName())) {
            return;
        }

        if (Main.getInstance().getHubList().contains(target.getName())) {
            e.setTarget(HubUtils.getRandomHub());
        }


    }

}
