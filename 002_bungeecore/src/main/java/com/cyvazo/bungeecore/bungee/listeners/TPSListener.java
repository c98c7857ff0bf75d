/*
 * Turns server performance reports sent on the "TPS" plugin-message channel into staff notices. A
 * report must come from a backend Server connection and carry one UTF string that matches,
 * ignoring case, one of three accepted labels; anything else is dropped. For each online staff
 * member, the label picks a range text. Each configured "messages.tps.notify" line is then colored
 * and either expanded into a clickable join line or filled in with the server name, label, range
 * and that server's player count.
 */
package com.cyvazo.bungeecore.bungee.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class TPSListener implements Listener {

    public TPSListener() {
        System.out.print("Loading TPSListener as Listener");
    }

    @EventHandler
    public void onMessageReceive(PluginMessageEvent e) {
        if (e.getTag().equalsIgnoreCase("TPS")) {

            // Players can also send plugin messages, so only a backend server is accepted as the
            // sender.
            if (!(e.getSender() instanceof Server)) {
                return;
            }

            // The payload is read as a single string in the format DataInput.readUTF expects: a
            // two-byte length followed by modified UTF-8 bytes.
            ByteArrayDataInput in = ByteStreams.newDataInput(e.getData());
            String tpsLabel = in.readUTF();
            Server server = (Server) e.getSender();

            if (tpsLabel.equalsIgnoreCase("&cLow") || tpsLabel.equalsIgnoreCase("&eMedium") || tpsLabel.equalsIgnoreCase("&aHigh")) {

                for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {

                    if (staff.hasPermission("primalbungee.staff")) {

                        String extra = "";

                        // Each accepted label maps to exactly one range text, which fills
                        // %tpsrange% below.
                        if (tpsLabel.equalsIgnoreCase("&cLow")) {
                            extra = "&8(&70 - 10&8)";
                        } else if (tpsLabel.equalsIgnoreCase("&eMedium")) {
                            extra = "&8(&710 - 15&8)";
                        } else if (tpsLabel.equalsIgnoreCase("&aHigh")) {
                            extra = "&8(&716 - 20&8)";
                        } else {
                            extra = "&8(&7ERROR OCCURED GETTING TPS&8)";
                        }

                        for (String message : Main.getInstance().getConfig().getStringList("messages.tps.notify")) {

                            message = Utils.color(message);

                            // A "%printjoin%" line is not sent as text. Its hover names the
                            // reporting server, and "/server " plus that name is passed as the
                            // click value.
                            if (message.equals("%printjoin%")) {

                                String chatFormat = MessageUtils.getMessageFromConfig("tps.printjoin.chat");
                                String hoverFormat = MessageUtils.getMessageFromConfig("tps.printjoin.hover");

                                hoverFormat = hoverFormat.replaceAll("%server%", server.getInfo().getName());

                                MessageUtils.sendMessageClickAndHover(chatFormat, staff, hoverFormat, "/server " + server.getInfo().getName());

                                continue;
                            }

                            message = message.replaceAll("%server%", server.getInfo().getName());
                            // tpsLabel itself is inserted unescaped, but it can only be one of the
                            // three checked labels, none containing a dollar sign or backslash.
                            message = message.replaceAll("%tpsinfo%", tpsLabel);
                            message = message.replaceAll("%tpsrange%", extra);
                            // %players% is the count on the reporting server, not on the whole
                            // proxy.
                            message = message.replaceAll("%players%", String.valueOf(server.getInfo().getPlayers().size()));

                            MessageUtils.sendMessage(message, staff);
                        }
                    }
                }
            }
        }
    }
}
