/*
 * Handles the plugin's YAML config. setupConfig creates the data folder, copies the jar's
 * config.yml there only when no file exists, and then loads it. loadConfig and saveConfig read and
 * write the one Configuration object that getConfig returns, so callers see edits only after a
 * later loadConfig.
 */
package com.cyvazo.bungeecore.bungee.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin's config.yml in its data folder, copied from the jar on first start.
 */
public class Config {

    private Plugin plugin;
    private File file;
    private Configuration configuration;

    public Config(Plugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "config.yml");
    }

    public void setupConfig() {
        plugin.getDataFolder().mkdirs();
        if (!file.exists()) {
            try (InputStream in = plugin.getResourceAsStream("config.yml")) {
                // IO errors are only printed and loadConfig still runs; if the file still cannot
                // be read, the earlier configuration stays, which is null on first setup.
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadConfig();
    }

    public void loadConfig() {
        try {
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveConfig() {
        try {
            // Writes the object from the last successful load, including any changes callers made
            // to it through getConfig.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Configuration getConfig() {
        return configuration;
    }
}
