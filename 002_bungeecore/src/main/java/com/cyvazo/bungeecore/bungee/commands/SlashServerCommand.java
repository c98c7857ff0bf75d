/*
 * Command named after one proxy server. For a player it connects them to that server and sends
 * slash-server.connecting with %server% filled in; the console gets player-only.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class SlashServerCommand extends Command {


    /**
     * Same as the command name; the server is looked up by it on every use.
     */
    String serverName = null;

    public SlashServerCommand(String name) {
        super(name);
        this.serverName = name;
        System.out.print("Registering Server " + name + " as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            // If the proxy no longer defines a server with this name, the command does nothing and
            // sends no message.
            if (BungeeCord.getInstance().getServerInfo(serverName) == null) {
                return;
            }

            player.connect(BungeeCord.getInstance().getServerInfo(serverName));
            MessageUtils.sendMessage(MessageUtils.getMessageFromConfig("slash-server.connecting").replaceAll("%server%", serverName), player);

        } else {
            MessageUtils.sendMessageFromConfig("player-only", sender);
        }

    }
}
