/*
 * Lets a player report another online player with a reason. The reporter gets a confirmation, and
 * every online holder of primalbungee.staff gets the messages.report.staff-notify lines. In those
 * lines, %printinvestigate% becomes a clickable entry that runs /server for the target's server. A
 * per-reporter cooldown, set by settings.report.delay in seconds, is kept in memory by each
 * command instance.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCommand extends Command {

    // When each player last reported, in milliseconds
    private HashMap<UUID, Long> lastReportTimes;
    /**
     * Cooldown in milliseconds, read once at construction; a delay of 60 gives 60000, and a config
     * reload does not change it.
     */
    private int cooldown = 0;

    public ReportCommand(String name) {
        super(name);
        lastReportTimes = new HashMap<>();
        cooldown = Main.getInstance().getConfig().getInt("settings.report.delay") * 1000;
        System.out.print("Registering Report Command as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {

            ProxiedPlayer player = (ProxiedPlayer) sender;

            // At least a target name and one word of reason are required.
            if (args.length < 2) {
                MessageUtils.sendMessageFromConfig("report.usage", sender);
                return;
            } else {

                ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[0]);

                // A target that is not online, or is the sender, is rejected with report.error
                // naming the typed argument.
                if (target == null || target == player) {
                    MessageUtils.sendMessage(MessageUtils.getMessageFromConfig("report.error").replace("%target%", args[0]), player);
                } else {

                    if (canReport(player.getUniqueId())) {
                        // Get reason
                        String reason = Utils.getMessage(args, 1);

                        // Send confirmation message
                        MessageUtils.sendMessageFromConfig("report.reported", sender);

                        // Recording the current time here starts this reporter's cooldown.
                        lastReportTimes.put(player.getUniqueId(), System.currentTimeMillis());

                        for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {
                            if (staff.hasPermission("primalbungee.staff")) {

                                for (String message : Main.getInstance().getConfig().getStringList("messages.report.staff-notify")) {
                                    message = Utils.color(message);

                                    if (message.equals("%printinvestigate%")) {

                                        String chatFormat = MessageUtils.getMessageFromConfig("report.investigate.chat");
                                        String hoverFormat = MessageUtils.getMessageFromConfig("report.investigate.hover");

                                        hoverFormat = hoverFormat.replaceAll("%server%", target.getServer().getInfo().getName());

                                        MessageUtils.sendMessageClickAndHover(chatFormat, staff, hoverFormat, "/server " + target.getServer().getInfo().getName());


                                    } else {

                                        // %reason% is filled with replace, not replaceAll, so a
                                        // reason containing $ or \ is inserted literally.
                                        message = message.replaceAll("%player%", player.getName());
                                        message = message.replaceAll("%target%", target.getName());
                                        message = message.replace("%reason%", reason);

                                        MessageUtils.sendMessage(message, staff);
                                    }
                                }
                            }
                        }
                    } else {

                        // Remaining milliseconds are divided by 1000 in long arithmetic before
                        // rounding, so the fraction is dropped. For example, 4500 ms left gives 4,
                        // then 400, and %delay% shows 4.0.
                        double timeLeft = Math.round(((lastReportTimes.get(player.getUniqueId()) + cooldown - System.currentTimeMillis()) / 1000) * 100);
                        String message = MessageUtils.getMessageFromConfig("report.delay");

                        message = message.replaceAll("%delay%", String.valueOf(timeLeft / 100));

                        MessageUtils.sendMessage(message, player);
                    }
                }
            }

        } else {
            MessageUtils.sendMessageFromConfig("player-only", sender);
        }
    }

    /**
     * A reporter with no entry may report. Otherwise a report is allowed only once stored time
     * plus cooldown is at or before now: reported at t with cooldown 60000, allowed again from
     * t+60000.
     */
    private boolean canReport(UUID uuid) {
        if (lastReportTimes.containsKey(uuid)) {
            long current = System.currentTimeMillis();
            return lastReportTimes.get(uuid) + cooldown <= current;
        }
        return true;
    }
}
