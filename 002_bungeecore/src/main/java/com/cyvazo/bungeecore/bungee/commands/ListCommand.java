/*
 * Answers the list aliases with the online player count and the visible staff. For a player, each
 * line of messages.list.player is coloured and sent with %players% filled in. The exception is a
 * line that is exactly %printstaff%, which expands to one clickable entry per staff member that
 * runs /server for that member's server. Staff viewers also see vanished players in a separate
 * format. Everyone else sees only staff who are not vanished. The console gets the single
 * list.console line with the count.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import java.util.ArrayList;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ListCommand extends Command {

    public ListCommand(String name) {
        super(name);
        System.out.print("Registering List Command as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {

            ProxiedPlayer player = (ProxiedPlayer) sender;

            // Collects online holders of primalbungee.staff whose names are not in the vanished
            // list; vanished staff are printed separately below.
            ArrayList<ProxiedPlayer> staffList = new ArrayList<ProxiedPlayer>();

            if (player.hasPermission("primalbungee.staff")) {
                for (ProxiedPlayer onlinePlayer : BungeeCord.getInstance().getPlayers()) {
                    if (onlinePlayer.hasPermission("primalbungee.staff") && !Main.getInstance().getVanishedPlayers().contains(onlinePlayer.getName()) )
                        staffList.add(onlinePlayer);
                }

                // The staff viewer's branch also walks the vanished list and counts it in the
                // no-staff check.
                for (String message : Main.getInstance().getConfig().getStringList("messages.list.player")) {
                    message = Utils.color(message);

                    // The comparison is made on the coloured line, so only a line equal to
                    // %printstaff% triggers the staff listing; any other line is sent as plain
                    // text.
                    if (message.equals("%printstaff%")) {

                        // Checks if there is an staff to print, vanished staff included
                        if (staffList.isEmpty() && Main.getInstance().getVanishedPlayers().isEmpty()) {
                            MessageUtils.sendMessageFromConfig("list.print-staff.no-staff", sender);
                            continue;
                        }

                        // Prints out the list of staff
                        for (ProxiedPlayer staff : staffList) {

                            // %staff% and %server% go into the chat line, but only %server% goes
                            // into the hover text. For example, a staff member Mod1 on server pvp
                            // gives a line that runs /server pvp when clicked.
                            String staffPrintFormat = MessageUtils.getMessageFromConfig("list.print-staff.chat-format");
                            String staffPrintHover = MessageUtils.getMessageFromConfig("list.print-staff.hover-format");

                            staffPrintFormat = staffPrintFormat.replaceAll("%staff%", staff.getName()).replaceAll("%server%", staff.getServer().getInfo().getName());
                            staffPrintHover = staffPrintHover.replace("%server%", staff.getServer().getInfo().getName());

                            MessageUtils.sendMessageClickAndHover(staffPrintFormat, player, staffPrintHover, "/server " + staff.getServer().getInfo().getName());
                        }

                        // Each vanished name is looked up as an online player and shown with the
                        // chat-format-vanished line.
                        for (String vanishedPlayerName : Main.getInstance().getVanishedPlayers()) {

                            ProxiedPlayer vanishedPlayer = BungeeCord.getInstance().getPlayer(vanishedPlayerName);

                            String staffPrintFormat = MessageUtils.getMessageFromConfig("list.print-staff.chat-format-vanished");
                            String staffPrintHover = MessageUtils.getMessageFromConfig("list.print-staff.hover-format");

                            staffPrintFormat = staffPrintFormat.replaceAll("%staff%", vanishedPlayer.getName()).replaceAll("%server%", vanishedPlayer.getServer().getInfo().getName());
                            staffPrintHover = staffPrintHover.replace("%server%", vanishedPlayer.getServer().getInfo().getName());

                            MessageUtils.sendMessageClickAndHover(staffPrintFormat, player, staffPrintHover, "/server " + vanishedPlayer.getServer().getInfo().getName());
                        }
                    } else {
                        // %players% is the number of players connected to the whole proxy,
                        // vanished players included.
                        message = message.replaceAll("%players%", String.valueOf(BungeeCord.getInstance().getPlayers().size()));
                        MessageUtils.sendMessage(message, player);
                    }
                }
            } else {

                // Non-staff viewers get the same lines, but vanished staff are neither listed nor
                // counted for the no-staff check.
                for (ProxiedPlayer onlinePlayer : BungeeCord.getInstance().getPlayers()){
                    if (onlinePlayer.hasPermission("primalbungee.staff") && !Main.getInstance().getVanishedPlayers().contains(onlinePlayer.getName()))
                        staffList.add(onlinePlayer);
                }

                for (String message : Main.getInstance().getConfig().getStringList("messages.list.player")) {
                    message = Utils.color(message);
                    if (message.equals("%printstaff%")) {

                        // Checks if there is an staff to print
                        if (staffList.isEmpty()) {
                            MessageUtils.sendMessageFromConfig("list.print-staff.no-staff", sender);
                            continue;
                        }

                        // Prints out the list of staff
                        for (ProxiedPlayer staff : staffList) {

                            String staffPrintFormat = MessageUtils.getMessageFromConfig("list.print-staff.chat-format");
                            String staffPrintHover = MessageUtils.getMessageFromConfig("list.print-staff.hover-format");

                            staffPrintFormat = staffPrintFormat.replaceAll("%staff%", staff.getName()).replaceAll("%server%", staff.getServer().getInfo().getName());
                            staffPrintHover = staffPrintHover.replace("%server%", staff.getServer().getInfo().getName());

                            MessageUtils.sendMessageClickAndHover(staffPrintFormat, player, staffPrintHover, "/server " + staff.getServer().getInfo().getName());
                        }
                    } else {
                        message = message.replaceAll("%players%", String.valueOf(BungeeCord.getInstance().getPlayers().size()));
                        MessageUtils.sendMessage(message, player);
                    }

                }

            }
        } else {
            // The console gets only the player count, with no staff listing.
            MessageUtils.sendMessageToSender(MessageUtils.getMessageFromConfig("list.console").replaceAll("%players%", String.valueOf(BungeeCord.getInstance().getPlayers().size())), sender);
        }
    }
}
