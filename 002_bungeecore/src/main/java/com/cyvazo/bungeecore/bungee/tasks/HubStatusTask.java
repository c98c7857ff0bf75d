package com.cyvazo.bungeecore.bungee.tasks;

import com.cyvazo.bungeecore.bungee.Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * This task is responsible for checking each hub to see which are up and down.
 * Used by random hub connecting so players aren't connecting to offline hubs.
 */

public class HubStatusTask implements Runnable {

    private Main plugin;

    public HubStatusTask(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // A fresh list each run, so hubs that stop answering drop out on the next run instead of
        // lingering.
        final List<String> hubList = new CopyOnWriteArrayList<>();
        List<String> hubs = Main.getInstance().getConfig().getStringList("settings.random-hub.hubs");

        for (final String hubName : hubs) {
            final ServerInfo serverInfo = BungeeCord.getInstance().getServerInfo(hubName);
            // A name the proxy does not define has no server to ping.
            if (serverInfo == null) {
                continue;
            }
            // The ping is asynchronous, so a hub is added whenever its reply arrives, possibly
            // after the list has already been handed over below.
            serverInfo.ping(new Callback<ServerPing>() {
                @Override
                public void done(ServerPing serverPing, Throwable throwable) {
                    // Any failed ping counts as offline; a reply's contents are never checked.
                    boolean online = throwable == null;
                    if (online) {
                        hubList.add(hubName);
                    }
                }
            });
        }
        // Hands over the same list object the callbacks add to, so it can still grow after this
        // call and is written from the ping callbacks, on network threads; the list takes
        // concurrent writes.
        Main.getInstance().setHubList(hubList);
    }
}
