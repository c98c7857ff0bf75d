/*
 * Sends a player who is not already on a hub to a hub picked by HubUtils.getRandomHub, with
 * messages before and after the move. Players already on a hub, and the console, get refusal
 * messages instead.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.utils.HubUtils;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class RandomHubCommand extends Command {

    public RandomHubCommand(String name) {
        super(name);
        System.out.print("Registering Random Hub Command as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {

            ProxiedPlayer player = (ProxiedPlayer) sender;

            if (!HubUtils.onHub(player)) {

                MessageUtils.sendMessageFromConfig("random-hub.finding-hub", player);

                ServerInfo serverInfo = HubUtils.getRandomHub();

                // connect starts the switch asynchronously, so the connected message is sent
                // before the move has finished.
                player.connect(serverInfo);

                MessageUtils.sendMessage(MessageUtils.getMessageFromConfig("random-hub.connected").replaceAll("%server%", serverInfo.getName()), player);

            } else {
                MessageUtils.sendMessageFromConfig("random-hub.already-on-hub", player);
            }

        } else {
            MessageUtils.sendMessageFromConfig("player-only", sender);
        }
    }

}
