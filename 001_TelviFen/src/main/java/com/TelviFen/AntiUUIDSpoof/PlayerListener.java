/*
 * Screens each Bukkit pre-login by comparing the connecting UUID with what the configured mode
 * expects for that name. onPlayerJoin reads "enabled", "mode" and "kick-message" from the plugin
 * config. It derives the name's offline UUID locally and, where the mode needs it, fetches the
 * name's public profile through profileUrl and getUrlAsString. A mismatch disallows the login with
 * the configured message.
 */
package com.TelviFen.AntiUUIDSpoof;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.commons.codec.Charsets;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPreLoginEvent;

public class PlayerListener implements Listener {
    private Main plugin;
    public PlayerListener(Main instance) {
        this.plugin = instance;
    }
    @EventHandler
    public void onPlayerJoin(PlayerPreLoginEvent event) throws NoSuchAlgorithmException, IOException {
        if (plugin.getConfig().getBoolean("enabled")) {
            String originalUUID = event.getUniqueId() + "";
            // Dashes are removed so the UUID matches the dash-free form compared below and
            // searched for in the profile reply.
            originalUUID = originalUUID.replace("-","");
            // Order matters: "no premium" and "semi premium" both contain "premium", so testing
            // "premium" first would catch every mode.
            if (plugin.getConfig().getString("mode").contains("no premium")) {
                // This is the name-based UUID of the UTF-8 bytes of "OfflinePlayer:" plus the
                // name, e.g. "OfflinePlayer:Steve", so it depends only on the name.
                UUID offlineUUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + event.getName()).getBytes(Charsets.UTF_8));
                String offlineUUIDText = offlineUUID + "";
                offlineUUIDText = "Quill " +offlineUUIDText.replace("-","")+" Quill";
                String originalUUIDText = "Quill "+originalUUID+" Quill";
                if (!originalUUIDText.equals(offlineUUIDText)) {
                    event.disallow(PlayerPreLoginEvent.Result.KICK_WHITELIST, plugin.getConfig().getString("kick-message"));
                }
            } else if (plugin.getConfig().getString("mode").contains("semi premium")) {
                UUID offlineUUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + event.getName()).getBytes(Charsets.UTF_8));
                String offlineUUIDText = offlineUUID + "";
                offlineUUIDText = "Quill " +offlineUUIDText.replace("-","")+" Quill";
                String originalUUIDText = "Quill "+originalUUID+" Quill";
                // An offline UUID passes without any network call; any other UUID must be found in
                // the online profile.
                if (!originalUUIDText.equals(offlineUUIDText)) {
                    String onlineProfile = getUrlAsString(profileUrl(event.getName()));
                    // This matches only when the reply holds the dash-free UUID in double quotes;
                    // an empty reply or another account's UUID falls to the kick.
                    if (onlineProfile.contains("\"" + originalUUID + "\"")) {
                        // No kicks if its a online profile
                    } else {
                        event.disallow(PlayerPreLoginEvent.Result.KICK_WHITELIST, plugin.getConfig().getString("kick-message"));
                    }
                }
            } else if (plugin.getConfig().getString("mode").contains("premium")) {
                String onlineProfile = getUrlAsString(profileUrl(event.getName()));
                if (onlineProfile.contains("\"" + originalUUID + "\"")) {
                    // No kicks if its a online profile
                } else {
                    event.disallow(PlayerPreLoginEvent.Result.KICK_WHITELIST, plugin.getConfig().getString("kick-message"));
                }
            }
        }
    }
    private static String profileUrl(String name) {
        try {
            // The mojang.api system property can replace the base address; the name is
            // form-encoded, so "a b" becomes "a+b".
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
                    response.append(inputLine+ newLine);
                }
                return response.toString();
            }
        } catch (Exception e) {
            // Any failure to connect or read is rethrown unchecked, so the calling check ends
            // without reaching disallow.
            throw new RuntimeException(e);
        }
    }
}
