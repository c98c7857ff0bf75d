/*
 * Holds players back from busy queued servers. Queueing applies only when at least
 * "settings.queue.min-players" are online and the target is listed in "settings.queue.servers",
 * and staff pass straight through. A first attempt stores the player's name with the target in
 * Main's queue map and cancels the connect. Later attempts stay cancelled until the name appears
 * in Main's authorized set; then both entries are removed and the connect goes ahead.
 * PlayerRemoveListener clears both entries on disconnect.
 */
package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class QueueListener implements Listener {

    public QueueListener() {
        System.out.print("Loading QueueListener as Listener");
    }

    @EventHandler
    public void onServerConnect(ServerConnectEvent e) {

        ProxiedPlayer player = e.getPlayer();

        // With min-players set to 50 and only 49 online, nobody is queued.
        if (Main.getInstance().getConfig().getInt("settings.queue.min-players") > BungeeCord.getInstance().getPlayers().size()) {
            return;
        }

        if (!Main.getInstance().getConfig().getStringList("settings.queue.servers").contains(e.getTarget().getName())) {
            return;
        }

        // This is an identity check against the current server's info, and the event is left
        // uncancelled on this path.
        if (player.getServer() != null && e.getTarget() == player.getServer().getInfo()) {
            MessageUtils.sendMessageFromConfig("queue.already-connected", player);
            return;
        }

        if (player.hasPermission("primalbungee.staff")) {
            return;
        }
        
        // Player is in queue
        if (Main.getInstance().getQueuePlayers().containsKey(player.getName())) {

            // Player was given permission to join
            if (Main.getInstance().getAuthorizedQueuePlayers().contains(player.getName())) {

                // Clean up and remove player from queue and connect player
                Main.getInstance().getAuthorizedQueuePlayers().remove(player.getName());
                // Removing both entries means the next connect to a queued server starts a new
                // queue entry.
                Main.getInstance().getQueuePlayers().remove(player.getName());
                MessageUtils.sendMessageFromConfig("queue.connected", player);
            } else {
                // Player who did not recieve permission to join
                MessageUtils.sendMessageFromConfig("queue.wait", player);

                e.setCancelled(true);

            }

        } else {

            // Player was not in the queue connect to the queue
            Main.getInstance().getQueuePlayers().put(player.getName(), e.getTarget());

            // The position and size are read after the put, so the new player is counted. With two
            // players already queued, the message shows a size of 3.
            int position = Utils.getPosition(player.getName());

            int size = Main.getInstance().getQueuePlayers().size();

            String message = MessageUtils.getMessageFromConfig("queue.added");

            message = message.replaceAll("%spot%", String.valueOf(position));
            message = message.replaceAll("%size%", String.valueOf(size));

            MessageUtils.sendMessage(message, player);

            // Player is added to queue

            e.setCancelled(true);
        }

    }

}
