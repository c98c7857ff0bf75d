/*
 * Runs the guard plugin from target/telvifen.jar under both the proxy host and the game-server
 * host, and logs players in by typing lines into each host's console. One profile service is
 * started before all tests from accounts.txt. It lists Notch with the fixed NOTCH id and
 * Dinnerbone with a random one, and start hands its address to every host as the mojang.api system
 * property. Each test starts a host with try-with-resources and waits for the plugin's enable
 * line. It then types logins and checks the single reply line that begins with each player's name.
 */
package com.TelviFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import standin.Host;

/**
 * Both halves of the guard, each loaded from the built jar by its stand-in host, against the
 * profile API stand-in, which lists Notch and Dinnerbone.
 */
class GuardIT {

    /**
     * The tests also write this text into config.yml, so a match shows the configured message is
     * used; the default-config test expects the same text from the bundled default.
     */
    private static final String KICK = "§cUUID Spoofing is not allowed";
    /**
     * Random for each run, so only the profile service's listing ties it to Notch.
     */
    private static final UUID NOTCH = UUID.randomUUID();
    private static Host profiles;
    private static String api;

    @BeforeAll
    static void startProfileApi() throws Exception {
        Path folder = Host.folder();
        Files.writeString(folder.resolve("accounts.txt"), "Notch " + NOTCH + "\nDinnerbone " + UUID.randomUUID() + "\n");
        profiles = new Host(folder, "standin.ProfileApi", "0", "accounts.txt");
        // The service prints its address after this prefix, and whatever follows the prefix on
        // that line becomes api.
        api = profiles.await("Profile API stand-in on ").substring("Profile API stand-in on ".length());
    }

    @AfterAll
    static void stopProfileApi() {
        profiles.close();
    }

    private static Host start(String half, String config) throws Exception {
        Path folder = Host.folder("target/telvifen.jar");
        // The host config has one server, lobby, so a passing proxy login ends in " -> lobby".
        Files.writeString(folder.resolve("config.yml"), "servers:\n  lobby:\n    address: 127.0.0.1:1\n");
        // With null, no plugin config is written, so the plugin must create its default one.
        if (config != null) {
            Files.createDirectories(folder.resolve("plugins/AntiUUIDSpoof"));
            Files.writeString(folder.resolve("plugins/AntiUUIDSpoof/config.yml"), config);
        }
        Host host = new Host(folder, "-Dmojang.api=" + api,
                half.equals("proxy") ? "net.md_5.bungee.BungeeCord" : "org.bukkit.StandInServer");
        // The two hosts word the enable line differently; waiting for it keeps logins from being
        // typed before the listener exists.
        host.await(half.equals("proxy") ? "INFO Enabled plugin AntiUUIDSpoof" : "INFO Enabled AntiUUIDSpoof");
        return host;
    }

    private static void login(Host host, String half, String name, UUID uuid, boolean passes) throws Exception {
        if (half.equals("proxy")) {
            host.type("login " + name + " " + uuid + " 127.0.0.1");
            // The first line starting with the name and a space must be the verdict; for example,
            // Alex passing on the proxy reads "Alex -> lobby".
            assertEquals(name + (passes ? " -> lobby" : " kicked: " + KICK), host.await(name + " "));
        } else {
            host.type("login " + name + " " + uuid);
            // The server host reports a refused login with KICK_WHITELIST as its result.
            assertEquals(name + (passes ? " allowed" : " refused (KICK_WHITELIST): " + KICK), host.await(name + " "));
        }
    }

    private static UUID offline(String name) {
        // Gives the id an offline-mode server derives from a name: a version 3, MD5 name-based
        // UUID of "OfflinePlayer:" plus the name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** In the default mode, "no premium". */
    @ParameterizedTest
    @ValueSource(strings = {"proxy", "server"})
    void startWritesTheDefaultConfigAndLetsOnlyOfflineUuidsIn(String half) throws Exception {
        try (Host host = start(half, null)) {
            assertTrue(Files.readString(host.folder.resolve("plugins/AntiUUIDSpoof/config.yml")).contains("mode: no premium"));
            login(host, half, "Alex", offline("Alex"), true);
            login(host, half, "Notch", NOTCH, false);
            // Steve is refused even though he uses a valid offline id, because the id belongs to
            // Alex; the id is checked against the name, not just its form.
            login(host, half, "Steve", offline("Alex"), false);
        }
    }

    @ParameterizedTest
    @CsvSource({"proxy, semi premium, true", "proxy, premium, false", "server, semi premium, true", "server, premium, false"})
    void premiumModesAskTheProfileApi(String half, String mode, boolean offlinePasses) throws Exception {
        // Notch passes only because the service lists his id. Dinnerbone fails with an id other
        // than his listed one, and Unknown fails because he is not listed. Alex's offline id
        // passes in semi premium and fails in premium.
        try (Host host = start(half, "enabled: true\nkick-message: " + KICK + "\nmode: " + mode + "\n")) {
            login(host, half, "Alex", offline("Alex"), offlinePasses);
            login(host, half, "Notch", NOTCH, true);
            login(host, half, "Dinnerbone", UUID.randomUUID(), false);
            login(host, half, "Unknown", UUID.randomUUID(), false);
        }
    }

    @Test
    void disabledGuardKicksNobody() throws Exception {
        try (Host host = start("proxy", "enabled: false\nkick-message: " + KICK + "\nmode: premium\n")) {
            // With enabled false, a login that premium mode would refuse goes through.
            login(host, "proxy", "Dinnerbone", UUID.randomUUID(), true);
        }
    }
}
