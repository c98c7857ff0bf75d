package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server API: the base of a plugin that the stand-in server loads from its
 * jar, naming it after its plugin.yml, with the data folder plugins/name/.
 */
public abstract class JavaPlugin implements Plugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new ConcurrentHashMap<>();

    private String name;
    private File dataFolder;
    private FileConfiguration config;

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return type.cast(PLUGINS.get(type));
    }

    public final void init(String pluginName) {
        name = pluginName;
        dataFolder = new File("plugins", pluginName);
        PLUGINS.put(getClass(), this);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public final Logger getLogger() {
        // Bukkit's plugin logger prefixes the plugin name to each message; this one does not.
        return Logger.getLogger(name);
    }

    /** Read once: plugins/name/config.yml, or the jar's config.yml while that is absent. */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            // Bukkit reads plugins/name/config.yml with the jar's config.yml as defaults; this
            // reads only one of them, so keys absent from the file have no fallback.
            try (InputStream in = file.exists() ? new FileInputStream(file) : defaultConfig()) {
                config = new FileConfiguration(in == null ? null : new Yaml().<Map<?, ?>>load(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = defaultConfig()) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private InputStream defaultConfig() throws IOException {
        URL url = ((URLClassLoader) getClass().getClassLoader()).findResource("config.yml");
        return url == null ? null : url.openStream();
    }
}
