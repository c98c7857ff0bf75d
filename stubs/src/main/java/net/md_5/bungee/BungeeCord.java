/*
 * Imitates the proxy's public API for tests. Every task of every plugin runs on one daemon
 * Scheduler thread, so no two tasks ever overlap; the real proxy hands tasks to an executor per
 * plugin, where they may run at the same time.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import standin.Console;

/**
 * Stand-in for the proxy program, which is not served. In its working folder it reads config.yml
 * (servers: name: address: host:port, the first is where players join), loads the jars in plugins/
 * with the API's own PluginManager, then plays players, backend servers and the console from the
 * lines typed on standard input (see the README). Tasks and server pings run on one thread.
 */
public class BungeeCord extends ProxyServer {

    final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final CommandSender console = (CommandSender) new Peer("CONSOLE", null, null, null, CommandSender.class).self;
    private PluginManager pluginManager;

    private final TaskScheduler scheduler = answering(TaskScheduler.class, "schedule", args -> {
        Runnable task = logged((Runnable) args[1]);
        ScheduledFuture<?> future = args.length == 4 ? pool.schedule(task, (long) args[2], (TimeUnit) args[3])
                : pool.scheduleAtFixedRate(task, (long) args[2], (long) args[3], (TimeUnit) args[4]);
        return answering(ScheduledTask.class, "cancel", cancelArgs -> future.cancel(false));
    });
    /**
     * Only isLogCommands is answered, with false; any other ProxyConfig method throws here, while
     * the real proxy answers each one from its config.
     */
    private final ProxyConfig config = answering(ProxyConfig.class, "isLogCommands", args -> false);

    /** A wide interface of which only the one method is called: every other one throws. */
    static <T> T answering(Class<T> type, String methodName, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (!method.getName().equals(methodName)) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return answer.apply(args);
                }));
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        Console.install();
        BungeeCord proxy = new BungeeCord();
        Configuration servers = ConfigurationProvider.getProvider(YamlConfiguration.class)
                .load(new File("config.yml")).getSection("servers");
        for (String name : servers.getKeys()) {
            String[] address = servers.getString(name + ".address").split(":");
            proxy.servers.put(name, new StandInServerInfo(name,
                    new InetSocketAddress(address[0], Integer.parseInt(address[1]))));
        }
        ProxyServer.setInstance(proxy);
        proxy.pluginManager = new PluginManager(proxy);
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) {
            try {
                proxy.handle(line.trim());
            } catch (RuntimeException | IOException e) {
                proxy.logger.log(Level.WARNING, "Could not run " + line, e);
            }
        }
        proxy.stop();
    }

    private void handle(String line) throws IOException {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "login":
                Peer peer = new Peer(words[1], UUID.fromString(words[2]), words[3],
                        Set.of(Arrays.copyOfRange(words, 4, words.length)), ProxiedPlayer.class);
                ProxiedPlayer player = (ProxiedPlayer) peer.self;
                ServerInfo first = servers.values().iterator().next();
                players.put(peer.name, player);
                pluginManager.callEvent(new PostLoginEvent(player, first, (event, error) -> { }));
                if (peer.connected) {
                    player.connect(first);
                }
                break;
            case "chat":
                player = players.get(words[1]);
                String text = rest(words, 2);
                if (pluginManager.callEvent(new ChatEvent(player, player.getServer(), text)).isCancelled()) {
                    break;
                }
                if (!text.startsWith("/") || !pluginManager.dispatchCommand(player, text.substring(1))) {
                    System.out.print(words[1] + " passed on: " + text);
                }
                break;
            case "quit":
                ((Peer) Proxy.getInvocationHandler(players.get(words[1]))).leave();
                break;
            case "ping":
                ProxyPingEvent ping = pluginManager.callEvent(new ProxyPingEvent(null, new ServerPing(), (event, error) -> { }));
                System.out.print("MOTD: " + ping.getResponse().getDescription());
                break;
            case "message":
                if (!channels.contains(words[2])) {
                    System.out.print("No channel " + words[2] + " is registered");
                    break;
                }
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                new DataOutputStream(payload).writeUTF(rest(words, 3));
                pluginManager.callEvent(new PluginMessageEvent(((StandInServerInfo) servers.get(words[1])).link, null,
                        words[2], payload.toByteArray()));
                break;
            default:
                if (!pluginManager.dispatchCommand(console, line)) {
                    System.out.print("Unknown command: " + line);
                }
        }
    }

    private static String rest(String[] words, int from) {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }

    Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Task failed", e);
            }
        };
    }

    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Could not disable " + plugin.getDescription().getName(), e);
            }
        }
        pool.shutdownNow();
        System.exit(0);
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    /**
     * This is always empty here, while the real proxy returns the commands disabled in its config.
     */
    @Override
    public Collection<String> getDisabledCommands() {
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Returns the key itself, while the real proxy looks the key up in its message bundle and
        // formats it with the arguments.
        return name;
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public void broadcast(String message) {
        console.sendMessage(message);
        getPlayers().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent... message) {
        console.sendMessage(message);
        getPlayers().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(new BaseComponent[]{message});
    }

    // What nothing calls.

    @Override
    public String getName() {
        // This and every override below throw UnsupportedOperationException, where the real proxy
        // answers them; for example, getOnlineCount counts the connected players and
        // getPlayer(UUID) looks a player up.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOnlineCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
