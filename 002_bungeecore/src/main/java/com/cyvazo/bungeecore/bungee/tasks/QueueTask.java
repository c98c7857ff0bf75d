package com.cyvazo.bungeecore.bungee.tasks;

import com.cyvazo.bungeecore.bungee.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * This task is responsible for letting queued players through the lobby queue in waves,
 * once the configured minimum number of players is online.
 */

public class QueueTask implements Runnable {

    private Main plugin;

    public QueueTask(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Nothing moves until the proxy holds at least min-players players in total, not just
        // queued ones.
        if (Main.getInstance().getQueuePlayers().isEmpty() ||
                Main.getInstance().getConfig().getInt("settings.queue.min-players") > BungeeCord.getInstance()
                        .getPlayers().size()) {
            return;
        }

        if (Main.getInstance().getQueuePlayers().isEmpty()) {
            return;
        }

        int playersPerWave = Main.getInstance().getConfig().getInt("settings.queue.amount-in-wave");
        // Fewer queued than a wave: everyone goes at once. A queue of exactly the wave size takes
        // the sorted branch below, which sends the same players.
        if (Main.getInstance().getQueuePlayers().size() < playersPerWave) {
            // A copy, since each connect takes the player out of the queue map.
            for (String queuedPlayerName : new ArrayList<>(Main.getInstance().getQueuePlayers().keySet())) {
                // Authorized before connecting, so the switch can be told apart from a player
                // jumping the queue.
                Main.getInstance().getAuthorizedQueuePlayers().add(queuedPlayerName);
                // Looked up by name; a queued player who has left gives null here.
                ProxiedPlayer queuedPlayer = BungeeCord.getInstance().getPlayer(queuedPlayerName);
                // Printed first, since the connect takes the player out of the queue map.
                System.out.print("Connected " + queuedPlayerName + " to " + Main.getInstance().getQueuePlayers().get
                        (queuedPlayerName));
                queuedPlayer.connect(Main.getInstance().getQueuePlayers().get(queuedPlayerName));
            }
        }
        else {
            // Waves are picked by player name in alphabetical order, not by time of joining. With
            // a wave of 2 and "amy", "bob", "cal" queued, amy and bob go first.
            List<String> keys = Main.getInstance().getQueuePlayers().entrySet().stream().map(Map.Entry::getKey)
                    .sorted().limit(playersPerWave).collect(Collectors.toList());

            for (String queuedPlayerName : keys) {
                Main.getInstance().getAuthorizedQueuePlayers().add(queuedPlayerName);
                ProxiedPlayer queuedPlayer = BungeeCord.getInstance().getPlayer(queuedPlayerName);
                // Printed first, since the connect takes the player out of the queue map.
                System.out.print("Connected " + queuedPlayerName + " to " + Main.getInstance().getQueuePlayers().get
                        (queuedPlayerName));
                queuedPlayer.connect(Main.getInstance().getQueuePlayers().get(queuedPlayerName));
            }
        }
    }
}
