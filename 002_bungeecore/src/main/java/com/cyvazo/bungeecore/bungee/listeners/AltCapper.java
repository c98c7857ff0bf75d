package com.cyvazo.bungeecore.bungee.listeners;

import com.cyvazo.bungeecore.bungee.Main;
import com.cyvazo.bungeecore.bungee.utils.MessageUtils;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class AltCapper implements Listener {

    public AltCapper() {
        System.out.print("Loading AltCapper as Listener");
    }

    @EventHandler
    public void onJoin(PostLoginEvent e) {

        // Logins run on several network threads, and a quit changes the same counts, so each
        // read and update of a host's count is made under the map's lock.
        synchronized (Main.getInstance().ipList) {
            if (Main.getInstance().ipList.containsKey(e.getPlayer().getAddress().getHostName())) {

                int maxAlts = Main.getInstance().getConfig().getInt("settings.alt-capper.max-alts");

                // Counts are per host name; with max-alts 3, a fourth connection from a host already
                // at 3 is disconnected. It is counted too, since its disconnect takes one off again.
                if (Main.getInstance().ipList.get(e.getPlayer().getAddress().getHostName()) >= maxAlts) {

                    Main.getInstance().ipList.merge(e.getPlayer().getAddress().getHostName(), 1, Integer::sum);
                    e.getPlayer().disconnect(new TextComponent(MessageUtils.getMessageFromConfig("alt-cap")));


                } else {

                    int currentAlts = Main.getInstance().ipList.get(e.getPlayer().getAddress().getHostName());
                    currentAlts = currentAlts + 1;

                    Main.getInstance().ipList.put(e.getPlayer().getAddress().getHostName(), currentAlts);
                }
            } else {

                Main.getInstance().ipList.put(e.getPlayer().getAddress().getHostName(), 1);

            }
        }

    }

}
