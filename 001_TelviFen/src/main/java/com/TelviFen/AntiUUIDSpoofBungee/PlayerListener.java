/*
 * Checks each player after proxy login by comparing their UUID with what the mode in Main.config
 * expects for their name. onJoin derives the name's offline UUID locally and, when the mode calls
 * for it, fetches the public profile through profileUrl and getUrlAsString. On a mismatch it
 * disconnects the player with the configured kick message. Main.config must be loaded before the
 * first login reaches onJoin.
 */
package com.TelviFen.AntiUUIDSpoofBungee;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {
    private Main plugin;
    public PlayerListener(Main plugin) {
        this.plugin = plugin;
    }
    @EventHandler
    public void onJoin(PostLoginEvent event) {
        if (Main.config.getBoolean("enabled")) {
            ProxiedPlayer player = event.getPlayer();
            String originalUUID = player.getUniqueId() + "";
            // This dash-free form matches both the offline UUID text below and the way the UUID is
            // searched for in the profile reply.
            originalUUID = originalUUID.replace("-", "");
            // "no premium" and "semi premium" are tested before "premium" because both contain it
            // and the tests use contains.
            if (Main.config.getString("mode").contains("no premium")) {
                // The result depends only on the name: it is the name-based UUID of the UTF-8
                // bytes of "OfflinePlayer:" plus the name.
                UUID offlineUUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player.getName()).getBytes(Charsets.UTF_8));
                String offlineUUIDText = offlineUUID + "";
                offlineUUIDText = "Quill " + offlineUUIDText.replace("-", "") + " Quill";
                String originalUUIDText = "Quill " + originalUUID + " Quill";
                if (!originalUUIDText.equals(offlineUUIDText)) {
                    player.disconnect(new TextComponent(Main.config.getString("kick-message")));
                }
            } else if (Main.config.getString("mode").contains("semi premium")) {
                UUID offlineUUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player.getName()).getBytes(Charsets.UTF_8));
                String offlineUUIDText = offlineUUID + "";
                offlineUUIDText = "Quill " + offlineUUIDText.replace("-", "") + " Quill";
                String originalUUIDText = "Quill " + originalUUID + " Quill";
                // Offline UUIDs are accepted here without a lookup; only other UUIDs go to the
                // web.
                if (!originalUUIDText.equals(offlineUUIDText)) {
                    String onlineProfile = getUrlAsString(profileUrl(player.getName()));
                    // The UUID must appear in double quotes, so only an exact quoted value counts;
                    // an empty reply leads to a disconnect.
                    if (onlineProfile.contains("\"" + originalUUID + "\"")) {
                        // No kicks if its a online profile
                    } else {
                        player.disconnect(new TextComponent(Main.config.getString("kick-message")));
                    }
                }
            } else if (Main.config.getString("mode").contains("premium")) {
                // Every login in this mode needs the lookup, so even an offline UUID is
                // disconnected unless the reply lists it.
                String onlineProfile = getUrlAsString(profileUrl(player.getName()));
                if (onlineProfile.contains("\"" + originalUUID + "\"")) {
                    // No kicks if its a online profile
                } else {
                    player.disconnect(new TextComponent(Main.config.getString("kick-message")));
                }
            }
        }
    }
    private static String profileUrl(String name) {
        try {
            // The base address defaults to the public API unless the mojang.api property is set;
            // the name is URL-encoded, e.g. "a b" to "a+b".
            return System.getProperty("mojang.api", "https://api.mojang.com") + "/users/profiles/minecraft/" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    public static String getUrlAsString(String url) {
        try {
            URL urlObj = new URL(url);
            URLConnection con = urlObj.openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Cookie", "myCookie=test123");
            con.connect();
            // Closed however the reading ends, which also closes the connection's stream.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                StringBuilder response = new StringBuilder();
                String newLine = System.getProperty("line.separator");
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Lines are re-joined with the platform separator; callers only test
                    // containment, so the separators don't affect the result.
                    response.append(inputLine+ newLine);
                }
                return response.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
