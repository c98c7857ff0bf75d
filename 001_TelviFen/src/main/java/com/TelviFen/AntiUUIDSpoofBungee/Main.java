/*
 * Registers the join listener and loads config.yml into the static config, which PlayerListener
 * reads directly through Main.config. A missing file is first written with defaults. A file that
 * fails to load is replaced in memory by the jar's bundled config.yml.
 */
package com.TelviFen.AntiUUIDSpoofBungee;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

    /**
     * This field is shared with PlayerListener; it is null until onEnable loads it and again after
     * onDisable.
     */
    public static Configuration config;
    public static ConfigurationProvider cProvider;
    public static File cFile;
    private static Main instance;
    @Override
    public void onEnable() {
        getLogger().info("§bAntiUUIDSpoof by Quill enabled");
        ProxyServer.getInstance().getPluginManager().registerListener(this, new PlayerListener(this));
        File cFolder = new File(getDataFolder(), "");
        if(!cFolder.exists())
            cFolder.mkdir();
        cFile = new File(getDataFolder()+"/config.yml");
        if(!cFile.exists()) {
            try {
                String enabledLine = "enabled: true";
                // The trailing '\n' plus the one added on write leaves a blank line after the kick
                // message. The file then reads: enabled, kick-message, a blank line, the mode
                // comment, and "mode: no premium" with no final newline.
                String kickMessageLine = "kick-message: " + "§cUUID Spoofing is not allowed"+'\n';
                String modeComment = "#Set the mode to \"no premium\", \"premium\" or \"semi premium\"" ;
                String modeLine = "mode: no premium";
                FileWriter fw = new FileWriter(cFile);
                BufferedWriter out = new BufferedWriter(fw);
                out.write(enabledLine+"\n");
                out.write(kickMessageLine+"\n");
                out.write(modeComment+"\n");
                out.write(modeLine);
                out.close();
                fw.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
            // The provider is kept in a static field alongside the file so both stay available
            // after onEnable returns.
            cProvider = ConfigurationProvider.getProvider(YamlConfiguration.class);
            try {
                config = cProvider.load(cFile);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // A config.yml that can't be read or parsed leaves the jar's default config in force.
                config = cProvider.load(getResourceAsStream("config.yml"));
            }
        this.getProxy().getPluginManager().registerListener(this, new PlayerListener(this));
    }
    @Override
    public void onDisable() {
        getLogger().info("§bAntiUUIDSpoof by Quill disabled");
        // Clearing the shared config drops the loaded settings when the plugin stops.
        config = null;
    }
    public static Main getInstance() { return instance; }

}
