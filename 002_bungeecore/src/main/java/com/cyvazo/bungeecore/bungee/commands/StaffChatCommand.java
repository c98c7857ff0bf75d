/*
 * Relays a staff member's chat line to every online player who holds the staff permission. Only
 * players may use it, and the sender needs "primalbungee.staff" and at least one argument. The
 * text goes into the configured chat format along with the sender's name and current server. Each
 * recipient also gets a hover line naming that server, with "/server " plus the server name passed
 * as the click value.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import java.util.regex.Matcher;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffChatCommand extends Command {

    public StaffChatCommand(String name) {
        super(name);
        System.out.print("Registering Staff Chat Command as /" + name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            if (!player.hasPermission("primalbungee.staff")) {
                MessageUtils.sendMessageFromConfig("no-permission", player);
                return;
            }

            if (args.length < 1) {
                MessageUtils.sendMessageFromConfig("staff-chat.usage", sender);
                return;
            }

            // The text comes from Utils.getMessage over the arguments, starting at index 0.
            String message = Utils.getMessage(args, 0);

            for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {

                if (staff.hasPermission("primalbungee.staff")) {
                    String messageFormat = MessageUtils.getMessageFromConfig("staff-chat.format.chat");
                    String messageHoverFormat = MessageUtils.getMessageFromConfig("staff-chat.format.hover");

                    messageFormat = messageFormat.replaceAll("%player%", player.getName());
                    messageFormat = messageFormat.replaceAll("%server%", player.getServer().getInfo().getName());
                    // Player text goes through Matcher.quoteReplacement so that a dollar sign or
                    // backslash in it is taken literally by replaceAll, not read as a group
                    // reference.
                    messageFormat = messageFormat.replaceAll("%message%", Matcher.quoteReplacement(message));

                    messageHoverFormat = messageHoverFormat.replaceAll("%server%", player.getServer().getInfo().getName());

                    MessageUtils.sendMessageClickAndHover(messageFormat, staff, messageHoverFormat, "/server " + player.getServer().getInfo().getName());
                }

            }


        } else {
            MessageUtils.sendMessageFromConfig("player-only", sender);
            return;
        }

    }
}
