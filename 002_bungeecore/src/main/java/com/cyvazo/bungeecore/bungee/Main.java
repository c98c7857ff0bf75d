/*
 * Entry point of the proxy plugin. On enable it loads the config, stores itself as the shared
 * instance, and registers the fixed commands, the listeners and one command per proxy server. It
 * then pings the configured hubs and schedules three repeating tasks. Commands, listeners and
 * tasks reach the shared state (vanished names, server list, queue map, hub list, max-player
 * count) through getInstance() and the getters. For that reason the instance must be set before
 * any of them that read it are constructed. On disable the max-player count is written back to the
 * config.
 */
package com.cyvazo.bungeecore.bungee;

import com.cyvazo.bungeecore.bungee.commands.AnnounceCommand;
import com.cyvazo.bungeecore.bungee.commands.ListCommand;
import com.cyvazo.bungeecore.bungee.commands.PrimalBungeeCommand;
import com.cyvazo.bungeecore.bungee.commands.RandomHubCommand;
import com.cyvazo.bungeecore.bungee.commands.ReportCommand;
import com.cyvazo.bungeecore.bungee.commands.SlashServerCommand;
import com.cyvazo.bungeecore.bungee.commands.StaffChatCommand;
import com.cyvazo.bungeecore.bungee.commands.StatusCommand;
import com.cyvazo.bungeecore.bungee.commands.VanishCommand;
import com.cyvazo.bungeecore.bungee.listeners.AdvertisementListener;
import com.cyvazo.bungeecore.bungee.listeners.AltCapper;
import com.cyvazo.bungeecore.bungee.listeners.JoinRandomHub;
import com.cyvazo.bungeecore.bungee.listeners.MOTDListener;
import com.cyvazo.bungeecore.bungee.listeners.PlayerRecordListener;
import com.cyvazo.bungeecore.bungee.listeners.PlayerRemoveListener;
import com.cyvazo.bungeecore.bungee.listeners.QueueListener;
import com.cyvazo.bungeecore.bungee.listeners.TPSListener;
import com.cyvazo.bungeecore.bungee.objects.PrimalServer;
import com.cyvazo.bungeecore.bungee.tasks.HubStatusTask;
import com.cyvazo.bungeecore.bungee.tasks.QueueTask;
import com.cyvazo.bungeecore.bungee.tasks.ServerUpdateTask;
import com.cyvazo.bungeecore.bungee.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;

public class Main extends Plugin {


    /**
     * Assigned in onEnable and null until then, so any code that calls getInstance() earlier gets
     * null.
     */
    private static Main instance;

    public static Main getInstance() {
        return instance;
    }


    /**
     * This field is public and mutable, so other classes can change it directly without going
     * through a getter.
     */
    public Map<String, Integer> ipList = new HashMap<>();

    private Config config;
    /**
     * Loaded from data.maxPlayers on enable and saved to the same key on disable, so the value
     * survives restarts; reloadConfig does not re-read it.
     */
    private int maxPlayers = 0;
    /**
     * Holds player names; ListCommand hides these names from the normal staff list and shows them
     * to staff in a separate format.
     */
    private List<String> vanishedPlayers = new ArrayList<>();
    /**
     * CopyOnWriteArrayList lets iteration run while another thread changes the list without
     * ConcurrentModificationException; every write copies the backing array.
     */
    private List<PrimalServer> serverList = new CopyOnWriteArrayList<>();

    private ScheduledTask serverStatusTask;
    private ScheduledTask queueTask;
    private ScheduledTask hubListUpdateTask;

    /**
     * LinkedHashMap keeps insertion order, so iterating it visits entries in the order they were
     * put in.
     */
    private Map<String, ServerInfo> queuePlayers = new LinkedHashMap<>();
    private List<String> authorizedQueuePlayers = new ArrayList<>();
    /**
     * Filled by ping callbacks that can run on other threads, hence a copy-on-write list.
     */
    private List<String> hubList = new CopyOnWriteArrayList<>();

    @Override
    public void onEnable() {

        // Setup configs
        config = new Config(this);
        // The config must be set up before anything below reads from it.
        config.setupConfig();
        config.saveConfig();

        // Must stay before loadCommands, because the ReportCommand constructor reads the config
        // through getInstance() and would throw NullPointerException if the instance were still
        // null.
        instance = this;

        maxPlayers = config.getConfig().getInt("data.maxPlayers");

        // Each alias is a separate instance, so per-instance state is not shared between the
        // aliases of one command; ReportCommand's cooldown map is an example.
        loadCommands(new ListCommand("staff"), new ListCommand("list"), new ListCommand("stafflist"),
                new ListCommand("glist"), new ListCommand("playerlist"), new ReportCommand("report"), new ReportCommand("hackerreport"),
                new ReportCommand("hacker"), new StaffChatCommand("sc"), new StaffChatCommand("staffchat"),
                new StatusCommand("status"), new StatusCommand("servers"), new StatusCommand("serverlist"),
                new PrimalBungeeCommand("primalbungee"), new VanishCommand("vanish"), new VanishCommand("listvanish"),
                new AnnounceCommand("announce"), new AnnounceCommand("globalbc"), new RandomHubCommand("hub"),
                new RandomHubCommand("lobby"));

        loadListeners(new AdvertisementListener(), new TPSListener(),
                new PlayerRecordListener(), new PlayerRemoveListener(), new QueueListener(), new MOTDListener(),
                new JoinRandomHub(), new AltCapper());


        loadSlashServers();
        // A hub joins hubList only when its ping succeeds, so the list can be empty or partial
        // when onEnable returns.
        loadHubs();

        BungeeCord.getInstance().registerChannel("TPS");

        System.out.print("PrimalBungee has been enabled.");

        ServerUpdateTask serverUpdateTask = new ServerUpdateTask(this);
        QueueTask queueTask = new QueueTask(this);
        HubStatusTask hubStatusTask = new HubStatusTask(this);

        // Both intervals are whole seconds from the config, widened to long for the scheduler.
        Long serverUpdateInterval = (long) getConfig().getInt("settings.server-task.interval");
        Long queueTaskInterval = (long) getConfig().getInt("settings.queue.delay-per-wave");

        // The delay equals the period, so each task first runs one interval after enable and then
        // once every interval.
        this.queueTask = getProxy().getScheduler().schedule(this, queueTask, queueTaskInterval, queueTaskInterval, TimeUnit.SECONDS);
        serverStatusTask = getProxy().getScheduler().schedule(this, serverUpdateTask, serverUpdateInterval, serverUpdateInterval, TimeUnit.SECONDS);
        // The hub status task uses a fixed 10-second period that is not read from the config.
        hubListUpdateTask = getProxy().getScheduler().schedule(this, hubStatusTask, 10, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onDisable() {
        // Persists the current count so the next onEnable reads it back from data.maxPlayers.
        config.getConfig().set("data.maxPlayers", maxPlayers);
        config.saveConfig();
        serverStatusTask = null;
        queueTask = null;
        System.out.print("PrimalBungee has been disabled.");
    }

    /**
     * Re-reads the config file. Tasks that are already scheduled keep their old intervals until
     * they are rescheduled, as PrimalBungeeCommand's reload does.
     */
    public void reloadConfig() {
        config.loadConfig();
    }

    /**
     * Used to start a whole bunch of new listeners easily
     */
    private void loadListeners(Listener... listeners) {
        for (Listener listener : listeners)
            getProxy().getPluginManager().registerListener(this, listener);
    }

    private void loadHubs() {
        // Hubs come from settings.random-hub.hubs; each one is checked independently.
        for (String hubName : getConfig().getStringList("settings.random-hub.hubs")) {
            System.out.print("Found hub " + hubName + " checking if it is online!");

            // getServerInfo returns null for a name the proxy does not define; such a hub is
            // passed over.
            ServerInfo serverInfo = BungeeCord.getInstance().getServerInfo(hubName);
            if (serverInfo == null) {
                continue;
            }

            // ping is asynchronous and its callback runs when the ping completes. A non-null
            // throwable counts as offline, and that hub is left out of hubList.
            serverInfo.ping(new Callback<ServerPing>() {
                @Override
                public void done(ServerPing serverPing, Throwable throwable) {
                    boolean online = throwable == null;
                    if (online) {
                        hubList.add(hubName);
                        System.out.print(hubName + " is online! Adding to the list!");
                    }
                }
            });

        }
    }

    /**
     * Used to start a whole bunch of new commands easily
     */
    private void loadCommands(Command... commands) {
        for (Command cmd : commands)
            getProxy().getPluginManager().registerCommand(this, cmd);
    }

    private void loadSlashServers() {
        // Gives each proxy server except one named hub (in any case) a command of its own name;
        // for example, a server called survival becomes /survival.
        for (ServerInfo serverInfo : BungeeCord.getInstance().getServers().values()) {

            if (serverInfo.getName().equalsIgnoreCase("hub")) {
                continue;
            }

            loadCommands(new SlashServerCommand(serverInfo.getName()));
        }
    }

    /**
     * Delegates to the Config wrapper, so it reflects the latest loadConfig.
     */
    public Configuration getConfig() {
        return config.getConfig();
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    /**
     * Returns the live list, so callers change the shared state through it.
     */
    public List<String> getVanishedPlayers() {
        return vanishedPlayers;
    }

    public List<PrimalServer> getServerList() {
        return this.serverList;
    }


    /**
     * Returns the live map, not a copy.
     */
    public Map<String, ServerInfo> getQueuePlayers() {
        return queuePlayers;
    }

    public List<String> getAuthorizedQueuePlayers() {
        return this.authorizedQueuePlayers;
    }

    public ScheduledTask getServerStatusTask() {
        return serverStatusTask;
    }

    public void setServerStatusTask(ScheduledTask serverStatusTask) {
        this.serverStatusTask = serverStatusTask;
    }

    public ScheduledTask getQueueTask() {
        return queueTask;
    }

    public void setQueueTask(ScheduledTask queueTask) {
        this.queueTask = queueTask;
    }

    public List<String> getHubList() {
        return hubList;
    }

    /**
     * Replaces the reference; code that already holds the old list keeps using it.
     */
    public void setHubList(List<String> hubList) {
        this.hubList = hubList;
    }
}
