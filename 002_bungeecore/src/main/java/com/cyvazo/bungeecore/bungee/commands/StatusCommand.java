/*
 * Sends the configured status message list to the calling player, one line at a time. A line that
 * reads exactly "%printservers%" after coloring is not sent itself. Instead it expands into one
 * line per entry of Main's server list, showing the server name and its friendly status, with a
 * hover naming the server and "/server " plus that name as the click value. Console senders get
 * the "player-only" message.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.objects.PrimalServer;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StatusCommand extends Command {

    public StatusCommand(String name) {
        super(name);
        System.out.print("Registering Status Command as /" + name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        if (!(sender instanceof ProxiedPlayer)) {
            MessageUtils.sendMessageFromConfig("player-only", sender);
            return;
        }

        ProxiedPlayer player = (ProxiedPlayer) sender;

        for (String message : Main.getInstance().getConfig().getStringList("messages.status.message")) {

            message = Utils.color(message);

            // The comparison runs on the colored line, so the placeholder only matches if
            // Utils.color leaves it unchanged.
            if (message.equals("%printservers%")) {
                for (PrimalServer primalServer : Main.getInstance().getServerList()) {
                    String serverPrintFormat = MessageUtils.getMessageFromConfig("status.print-server.chat");
                    String serverPrintHoverFormat = MessageUtils.getMessageFromConfig("status.print-server.hover");

                    serverPrintFormat = serverPrintFormat.replaceAll("%server%", primalServer.getServerName()).replaceAll("%status%", primalServer.getFriendlyStatus());
                    serverPrintHoverFormat = serverPrintHoverFormat.replaceAll("%server%", primalServer.getServerName());

                    MessageUtils.sendMessageClickAndHover(serverPrintFormat, player, serverPrintHoverFormat, "/server " + primalServer.getServerName());

                }
                // Skips the plain send below, so the placeholder text never reaches the player.
                continue;
            }


            MessageUtils.sendMessage(message, player);

        }

    }
}
