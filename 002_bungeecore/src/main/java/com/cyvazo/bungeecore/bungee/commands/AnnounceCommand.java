/*
 * Broadcast command for holders of primalbungee.admin. It builds text from the arguments starting
 * at index 0 with Utils.getMessage, colours it with Utils.color and broadcasts it to every player
 * on the proxy. With no arguments it shows announcement.usage; other senders get no-permission.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class AnnounceCommand extends Command {

    public AnnounceCommand(String name) {
        super(name);
        System.out.print("Registering Announce Command as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {

        if (sender.hasPermission("primalbungee.admin")) {

            if (args.length < 1) {
                MessageUtils.sendMessageFromConfig("announcement.usage", sender);
            } else {
                String message = Utils.getMessage(args, 0);
                BungeeCord.getInstance().broadcast(Utils.color(message));
            }
        } else {
            MessageUtils.sendMessageFromConfig("no-permission", sender);
        }
    }
}
