/*
 * Tracks the highest number of players online at once and announces each new high to everyone
 * online.
 */
package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerRecordListener implements Listener {

    public PlayerRecordListener() {
        System.out.print("Loading PlayerRecordListener as Listener");
    }

    @EventHandler
    public void onJoinEvent(PostLoginEvent e) {

        // Runs after each login. With a stored record of 10 and 11 players now online, 11 is
        // stored and every online player gets each "messages.player-record" line with %record% set
        // to 11. A count equal to the record changes nothing.
        if (Main.getInstance().getMaxPlayers() < BungeeCord.getInstance().getPlayers().size()) {
            Main.getInstance().setMaxPlayers(BungeeCord.getInstance().getPlayers().size());

            for (ProxiedPlayer onlinePlayer : BungeeCord.getInstance().getPlayers()) {
                for (String message : Main.getInstance().getConfig().getStringList("messages.player-record")) {

                    message = message.replaceAll("%record%", String.valueOf(Main.getInstance().getMaxPlayers()));

                    MessageUtils.sendMessage(message, onlinePlayer);
                }
            }
        }
    }
}
