/*
 * Watches every server the proxy knows and tells staff when one changes between online and
 * offline. The constructor marks each server offline in a map and empties the plugin's shared
 * server list. Each run pings every server, and the ping callback compares the reply with the map.
 * Only a change of status messages staff, updates the map and updates or adds the matching entry
 * in the shared list, so a server that never answers stays out of that list.
 */
package com.cyvazo.bungeecore.bungee.tasks;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.objects.PrimalServer;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A task that notifies staff of any servers that come online or go offline.
 */

public class ServerUpdateTask implements Runnable {

    //Keep track of the server and whether or not it's online.
    private Map<ServerInfo, Boolean> servers = new ConcurrentHashMap<>();
    private Main plugin;

    /**
     * Starting every known server as offline means the first successful ping of each one counts as
     * a change, so staff hear that it came online and it enters the shared list.
     */
    public ServerUpdateTask(Main plugin) {
        this.plugin = plugin;
        for (ServerInfo serverInfo : this.plugin.getProxy().getServers().values()) {
            servers.put(serverInfo, false);
        }
        Main.getInstance().getServerList().clear();
    }

    @Override
    public void run() {
        // Pings run asynchronously, so callbacks from one run may still be writing while the next
        // run starts; the concurrent map takes those writes.
        for (final ServerInfo serverInfo : BungeeCord.getInstance().getServers().values()) {
            serverInfo.ping(new Callback<ServerPing>() {
                @Override
                public void done(ServerPing serverPing, Throwable throwable) {
                    boolean online = throwable == null;

                    // A server with no entry yet, such as one added to the proxy after
                    // construction, only has its first status recorded, with no message and no
                    // list entry.
                    if (!getServers().containsKey(serverInfo)) {
                        getServers().put(serverInfo, online);
                    }
                    else if (getServers().get(serverInfo) != online) {
                        // For example, a stored value of false and a successful ping pick the
                        // online lines.
                        List<String> lines = online
                                ? getPlugin().getConfig().getStringList("messages.server-notifier.online")
                                : getPlugin().getConfig().getStringList("messages.server-notifier.offline");

                        for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {
                            if (staff.hasPermission("primalbungee.staff")) {
                                for (String line : lines) {
                                    line = Utils.color(line);
                                    // replaceAll reads its first argument as a pattern; here it
                                    // puts the server's name in place of each copy of that
                                    // placeholder.
                                    line = line.replaceAll("%server%", serverInfo.getName());
                                    MessageUtils.sendMessage(line, staff);
                                }
                            }
                        }
                        getServers().put(serverInfo, online); //Put new online status of the server
                        // A listed server gets its new status; a server not listed yet is added.
                        PrimalServer listed = Main.getInstance().getServerList().stream()
                                .filter(server -> server.getServerName().equals(serverInfo.getName())).findFirst().orElse(null);
                        if (listed != null) {
                            listed.setServerStatus(online);
                        } else {
                            Main.getInstance().getServerList().add(new PrimalServer(online, serverInfo.getName(),
                                    serverInfo.getAddress()));
                        }
                    }
                }
            });
        }
    }

    public Main getPlugin() {
        return plugin;
    }

    public Map<ServerInfo, Boolean> getServers() {
        return servers;
    }
}
