package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;
import standin.Console;

/**
 * Stand-in for the game server, which is not served. In its working folder it loads each jar in
 * plugins/ by its plugin.yml (name, main) and enables it, then runs 20 ticks a second on one
 * thread: the console lines typed on standard input (login name uuid, join name, quit name, stop),
 * then the scheduled tasks that are due.
 */
public final class StandInServer implements Server, BukkitScheduler, PluginManager, Messenger {

    private static final Logger LOGGER = Logger.getLogger("Server");

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<long[]> taskTimes = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private long tick;

    public static void main(String[] args) throws Exception {
        Console.install();
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        // Bukkit orders loading by each plugin.yml's depend and softdepend lists; here jars load
        // in file-name order and only name and main are read.
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            Map<?, ?> description;
            try (JarFile file = new JarFile(jar)) {
                if (file.getJarEntry("plugin.yml") == null) {
                    continue;
                }
                description = new Yaml().load(file.getInputStream(file.getJarEntry("plugin.yml")));
            }
            // Each jar gets its own class loader under the server's, so one plugin cannot load
            // another plugin's classes, unlike Bukkit, whose plugin class loaders find each
            // other's classes.
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init((String) description.get("name"));
            server.plugins.add(plugin);
        }
        for (JavaPlugin plugin : server.plugins) {
            plugin.onEnable();
            LOGGER.info("Enabled " + plugin.getName());
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Console closed", e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                String[] words = line.split(" ");
                run(() -> server.handle(words));
            }
            server.tick++;
            for (int i = 0; i < server.tasks.size(); i++) {
                long[] time = server.taskTimes.get(i);
                if (time[0] <= server.tick) {
                    time[0] += time[1];
                    run(server.tasks.get(i));
                }
            }
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    private void handle(String[] words) {
        switch (words[0]) {
            case "login":
                PlayerPreLoginEvent event = new PlayerPreLoginEvent(words[1], UUID.fromString(words[2]));
                for (Object[] handler : handlers) {
                    Method method = (Method) handler[1];
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        run(() -> {
                            try {
                                method.invoke(handler[0], event);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                                        + " to " + handler[0].getClass().getName(), e.getCause());
                            }
                        });
                    }
                }
                System.out.print(words[1] + (event.getResult() == PlayerPreLoginEvent.Result.ALLOWED ? " allowed"
                        : " refused (" + event.getResult() + "): " + event.getKickMessage()));
                break;
            case "join":
                // No join or quit event reaches listeners here, unlike Bukkit's PlayerJoinEvent
                // and PlayerQuitEvent; only login dispatches to handlers.
                players.put(words[1], new Player() {
                    @Override
                    public String getName() {
                        return words[1];
                    }

                    @Override
                    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
                        if (!outgoing.contains(((JavaPlugin) source).getName() + " " + channel)) {
                            throw new IllegalArgumentException("Channel " + channel + " is not registered for outgoing messages");
                        }
                        System.out.print("plugin message " + channel + " via " + words[1] + ": "
                                + new String(message, StandardCharsets.UTF_8).replaceAll("\\p{Cntrl}", ""));
                    }
                });
                break;
            case "quit":
                players.remove(words[1]);
                break;
            case "stop":
                // Bukkit disables plugins in reverse of their load order; this goes in load order.
                for (JavaPlugin plugin : plugins) {
                    run(plugin::onDisable);
                }
                System.exit(0);
                break;
            default:
                System.out.print("Unknown command: " + words[0]);
        }
    }

    private static void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e.getCause() == null ? e : e.getCause());
        }
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(task);
        taskTimes.add(new long[]{tick + delay, period});
        return tasks.size();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit also takes the listener class's own non-public methods and orders calls by
        // EventPriority; this keeps public methods only, in registration order, and ignores the
        // plugin.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Object[]{listener, method});
            }
        }
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(((JavaPlugin) plugin).getName() + " " + channel);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Messenger getMessenger() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }
}
