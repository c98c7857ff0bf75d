/*
 * On enable, writes the bundled config.yml if none exists and registers a PlayerListener bound to
 * this plugin; enable and disable each log one line.
 */
package com.TelviFen.AntiUUIDSpoof;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        getLogger().info("§bAntiUUIDSpoof by Quill enabled");
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }

    @Override
    public void onDisable() {
        getLogger().info("§bAntiUUIDSpoof by Quill disabled");
    }
}
