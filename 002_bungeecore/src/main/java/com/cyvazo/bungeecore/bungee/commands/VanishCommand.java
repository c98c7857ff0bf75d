/*
 * Toggles a staff player's vanished state, which is kept as their name in Main's vanished-player
 * collection, and tells them which state they are now in. Players without the staff permission get
 * "no-permission", and console senders get "player-only".
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class VanishCommand extends Command {

    public VanishCommand(String name) {
        super(name);
        System.out.print("Registering Vanish Command as /" + name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            if (!player.hasPermission("primalbungee.staff")) {
                MessageUtils.sendMessageFromConfig("no-permission", player);
                return;
            }

            // Entries are names, not UUIDs. PlayerRemoveListener drops the name again on
            // disconnect, so a vanish lasts only until the player leaves the proxy.
            if (Main.getInstance().getVanishedPlayers().contains(player.getName())) {
                Main.getInstance().getVanishedPlayers().remove(player.getName());

                MessageUtils.sendMessageFromConfig("vanish.un-vanished", player);
            } else {
                Main.getInstance().getVanishedPlayers().add(player.getName());

                MessageUtils.sendMessageFromConfig("vanish.vanished", player);
            }


        } else {
            MessageUtils.sendMessageFromConfig("player-only", sender);
            return;
        }

    }
}
