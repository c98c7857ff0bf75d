/*
 * Admin command whose only action is reload. It cancels the queue and server-status tasks held by
 * Main, reloads the config, and schedules fresh tasks with the intervals now in the config. It
 * then tells the sender how many milliseconds this took. Any other argument count or word shows
 * the help message, and senders without primalbungee.admin get no-permission.
 */
package com.cyvazo.bungeecore.bungee.commands;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.tasks.QueueTask;
import com.cyvazo.bungeecore.bungee.tasks.ServerUpdateTask;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class PrimalBungeeCommand extends Command {

    public PrimalBungeeCommand(String name) {
        super(name);
        System.out.print("Registered admin command as /" + name);
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("primalbungee.admin")) {

            // Exactly one argument is accepted.
            if (args.length < 1 || args.length > 1) {
                MessageUtils.sendMessageFromConfig("primalbungee.help", sender);
            } else {

                if (args[0].equalsIgnoreCase("reload")) {

                    Long msBeforeReload = System.currentTimeMillis();

                    // Stop all tasks
                    if (Main.getInstance().getQueueTask() != null) {
                        // The old tasks are cancelled first so they do not keep running beside the
                        // new ones; the null checks cover tasks that were never scheduled.
                        Main.getInstance().getQueueTask().cancel();
                    }
                    if (Main.getInstance().getServerStatusTask() != null) {
                        Main.getInstance().getServerStatusTask().cancel();
                    }
                    Main.getInstance().setQueueTask(null);
                    Main.getInstance().setServerStatusTask(null);

                    // Reload config file
                    Main.getInstance().reloadConfig();

                    // Start all tasks
                    ServerUpdateTask serverUpdateTask = new ServerUpdateTask(Main.getInstance());
                    QueueTask queueTask = new QueueTask(Main.getInstance());

                    // The intervals are read after reloadConfig, so edited values take effect. The
                    // hub status task is not restarted and keeps its 10-second period.
                    Long serverUpdateInterval = (long) Main.getInstance().getConfig().getInt("settings.server-task.interval");
                    Long queueTaskInterval = (long) Main.getInstance().getConfig().getInt("settings.queue.delay-per-wave");

                    Main.getInstance().setServerStatusTask(Main.getInstance().getProxy().getScheduler().schedule(Main.getInstance(), serverUpdateTask, serverUpdateInterval, serverUpdateInterval, TimeUnit.SECONDS));
                    Main.getInstance().setQueueTask(Main.getInstance().getProxy().getScheduler().schedule(Main.getInstance(), queueTask, queueTaskInterval, queueTaskInterval, TimeUnit.SECONDS));

                    // Get a time of how long it took to reload
                    Long timeTook = (System.currentTimeMillis() - msBeforeReload);

                    String message = MessageUtils.getMessageFromConfig("primalbungee.reloaded");
                    // %ms% receives the elapsed wall-clock time; for example, a reload that takes
                    // 12 ms shows 12.
                    message = message.replaceAll("%ms%", String.valueOf(timeTook));

                    MessageUtils.sendMessageToSender(message, sender);

                } else {
                    MessageUtils.sendMessageFromConfig("primalbungee.help", sender);
                }
            }
        } else {
            MessageUtils.sendMessageFromConfig("no-permission", sender);
        }
    }
}
