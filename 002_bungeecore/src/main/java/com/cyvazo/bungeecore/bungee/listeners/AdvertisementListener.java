/*
 * Blocks chat lines that look like advertising and alerts staff. Players with
 * "primalbungee.bypass" or "primalbungee.staff" are skipped. For everyone else, the lowercased
 * message is tested by Utils.checkForIp and Utils.checkForDomain. A hit cancels the event, warns
 * the sender, and walks the configured staff-notify lines for each online staff member.
 */
package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import java.util.regex.Matcher;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class AdvertisementListener implements Listener {

    public AdvertisementListener() {
        System.out.print("Loading AdvertisementListener as Listener");
    }

    @EventHandler
    public void onChat(ChatEvent e) {

        ProxiedPlayer player = (ProxiedPlayer) e.getSender();

        if (player.hasPermission("primalbungee.bypass")) {
            return;
        }

        String message = e.getMessage();

        if (player.hasPermission("primalbungee.staff")) {
            return;
        }

        // Both checks receive the lowercased text, and a match from either one is enough.
        if (Utils.checkForIp(message.toLowerCase()) || Utils.checkForDomain(message.toLowerCase())) {

            // Cancelling keeps the line from being passed on, and the sender is then told through
            // "anti-ad.you-advertised".
            e.setCancelled(true);

            MessageUtils.sendMessageFromConfig("anti-ad.you-advertised", player);

            for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {

                if (staff.hasPermission("primalbungee.staff")) {

                    for (String messageNotify : Main.getInstance().getConfig().getStringList("messages.anti-ad.staff-notify")) {

                        messageNotify = Utils.color(messageNotify);

                        // A line equal to "%printaction%" after coloring becomes an action line.
                        // The hover gets the offender's name, and the "anti-ad.action.ban" text,
                        // with %player% and %message% filled in, is passed as the click command.
                        if (messageNotify.equals("%printaction%")) {

                            String chatFormat = MessageUtils.getMessageFromConfig("anti-ad.action.chat");
                            String hoverFormat = MessageUtils.getMessageFromConfig("anti-ad.action.hover");
                            String command = MessageUtils.getMessageFromConfig("anti-ad.action.ban");

                            hoverFormat = hoverFormat.replaceAll("%player%", player.getName());
                            command = command.replaceAll("%player%", player.getName());
                            command = command.replaceAll("%message%", Matcher.quoteReplacement(message));

                            MessageUtils.sendMessageClickAndHover(chatFormat, staff, hoverFormat, command);

                            continue;
                        }

                        // Every other notify line gets the offender's name and the quoted message
                        // text, whose dollar signs and backslashes stay literal.
                        messageNotify = messageNotify.replaceAll("%player%", player.getName());
                        messageNotify = messageNotify.replaceAll("%message%", Matcher.quoteReplacement(message));

                        MessageUtils.sendMessage(messageNotify, staff);
                    }
                }

            }

        }

    }

}
