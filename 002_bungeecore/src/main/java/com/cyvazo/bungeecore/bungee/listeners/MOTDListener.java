package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.Utils;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class MOTDListener implements Listener {

    public MOTDListener() {
        System.out.print("Loading MOTDListener as Listener");
    }

    /**
     * HIGHEST is the highest constant in BungeeCord's EventPriority, so this listener runs after
     * the others and its description is what gets sent.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMotd(ProxyPingEvent e)
    {
        ServerPing ping;

        // With no configured MOTD the ping response is left untouched.
        if (Main.getInstance().getConfig().getString("settings.motd") != null) {
            ping = e.getResponse();
            String motd = Main.getInstance().getConfig().getString("settings.motd");

            motd = Utils.color(motd);
            ping.setDescription(motd);
            e.setResponse(ping);
        }
    }

}
