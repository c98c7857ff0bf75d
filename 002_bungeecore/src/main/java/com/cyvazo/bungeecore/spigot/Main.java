/*
 * Runs on a game server to report its load to the proxy. It starts a per-tick lag calculator and,
 * every 6000 ticks after a 100-tick delay, sends a colour-coded Low, Medium or High label on the
 * "TPS" plugin channel. The label is written with writeUTF and sent through the first online
 * player, since a plugin message needs a player connection.
 */
package com.cyvazo.bungeecore.spigot;

import com.google.common.collect.Iterables;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    /**
     * Set in onEnable, so it is null before the plugin is enabled.
     */
    public static Main instance;
    public static Main getInstance() {
        return instance;
    }
    @Override
    public void onEnable() {
        System.out.print("PrimalBungeeTPS Monitoring plugin has been enabled.");
        instance = this;
        // The channel must be registered before sendPluginMessage can use it.
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "TPS");

        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new LagCalculator(), 100, 1);
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            @Override
            public void run() {

                // With nobody online there is no connection to carry the message, and the player
                // below would be null.
                if (Bukkit.getOnlinePlayers().size() < 1) return;

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // For example, 12.5 falls in the second branch and sends "&eMedium"; exactly 16.0
                // sends "&aHigh".
                double tps = LagCalculator.getTPS();
                if (tps < 10.0) {
                    try {
                        out.writeUTF("&cLow");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (tps >= 10.0 && tps < 16.0) {
                    try {
                        out.writeUTF("&eMedium");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        out.writeUTF("&aHigh");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }




                Player player = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);

                System.out.print(player.getName());
                player.sendPluginMessage(getPlugin(Main.class), "TPS", bytes.toByteArray());
                System.out.print("Sent plugin message via "+player.getName()+" " + tps);


            }
        }, 100, 6000);
    }

    @Override
    public void onDisable() {
        System.out.print("PrimalBungeeTPS Monitoring plugin has been disabled.");
    }

}
