/*
 * Exercises the PrimalBungee proxy plugin from target/bungeecore.jar under a scripted proxy host.
 * Each test builds a folder whose config.yml lists hub1, hub2, survival and creative on loopback
 * ports, and may write an edited copy of the plugin's bundled config. It then types console lines
 * such as login, chat, quit, ping, message and commands, and awaits the printed replies in order.
 * A server counts as up while its ServerSocket is open in listening; up and down toggle it, and
 * ports keeps its port so it reopens where the proxy expects. After each test the host and every
 * open socket are closed.
 */
package com.cyvazo.bungeecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The proxy half, loaded from the built jar by the stand-in proxy, with hub1, hub2 and survival
 * listening and creative down. Alice is staff and admin; the others are players.
 */
class ProxyIT {

    /**
     * Login appends this after the name and id, so h0 becomes the player's address and the
     * remaining words become permissions.
     */
    private static final String STAFF = "h0 primalbungee.staff primalbungee.admin";

    /**
     * Port of each server name, kept after its socket closes so up can reopen the same port the
     * proxy config names.
     */
    private final Map<String, Integer> ports = new HashMap<>();
    /**
     * Holds only open sockets; a name missing from this map is a server that is down.
     */
    private final Map<String, ServerSocket> listening = new HashMap<>();
    private Host host;

    /** Starts the proxy; each pair of texts is a replacement in the default config.yml, if any. */
    private Host proxy(List<String> down, String... replacements) throws Exception {
        Path folder = Host.folder("target/bungeecore.jar");
        StringBuilder servers = new StringBuilder("servers:\n");
        // On first use, port 0 lets the system pick a free port. Creative is closed straight away,
        // so it is listed but always down, as is every name in down.
        for (String name : List.of("hub1", "hub2", "survival", "creative")) {
            up(name);
            ports.put(name, listening.get(name).getLocalPort());
            servers.append("  ").append(name).append(":\n    address: 127.0.0.1:").append(ports.get(name)).append("\n");
        }
        down("creative");
        down.forEach(this::down);
        // Only the server list goes into the host's config; its order makes hub1 the server
        // players join first.
        Files.writeString(folder.resolve("config.yml"), servers);
        // Without replacements, no plugin config is written and the plugin copies its own default.
        // With them, the bundled file is edited by plain text replacement, for example "interval:
        // 10" to "interval: 1", and placed in the plugin folder. A search text that is not found
        // changes nothing.
        if (replacements.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            // Replacements come in old/new pairs, so the count must be even.
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            Files.createDirectories(folder.resolve("plugins/PrimalBungee"));
            Files.writeString(folder.resolve("plugins/PrimalBungee/config.yml"), config);
        }
        host = new Host(folder, "net.md_5.bungee.BungeeCord");
        // Waiting for this line makes sure commands and listeners exist before anything is typed.
        host.await("PrimalBungee has been enabled.");
        return host;
    }

    private void up(String name) {
        try {
            // Listens on loopback only. Reopening uses the remembered port and throws
            // IllegalStateException if that port cannot be bound.
            listening.put(name, new ServerSocket(ports.getOrDefault(name, 0), 50, InetAddress.getLoopbackAddress()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void down(String name) {
        try {
            // The name must currently be up; otherwise remove gives null.
            listening.remove(name).close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the player in from the host, with the permissions after it, and waits for the join. */
    private String login(String name, String from) throws Exception {
        host.type("login " + name + " " + UUID.randomUUID() + " " + from);
        // Returns the join line, for example "Bob -> hub1"; joins collects these to see where
        // players land.
        return host.await(name + " -> ");
    }

    @AfterEach
    void close() throws IOException {
        // Remaining sockets are closed after the host so that no listener outlives the test.
        host.close();
        for (ServerSocket socket : listening.values()) {
            socket.close();
        }
    }

    @Test
    void startCopiesTheConfigAndRegistersTheCommands() throws Exception {
        proxy(List.of());
        // "maxPlayers: 0" shows the plugin copied its bundled default; glist from the console with
        // nobody online reports 0.
        assertTrue(Files.readString(host.folder.resolve("plugins/PrimalBungee/config.yml")).contains("maxPlayers: 0"));
        host.type("glist");
        host.await("§7Players online: §a0");
    }

    @Test
    void listShowsVanishedStaffToStaffOnly() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Bob", "h1");
        host.type("chat Bob /list");
        assertEquals("[Bob] §7Players online: §a2", host.await("[Bob] §7Players online"));
        // The backreference \1 makes the hover and click text name the same hub Alice is listed
        // on.
        assertTrue(host.await("[Bob] §8- §aAlice §7on hub").matches(".*\\(hover: §7Click to join (hub\\d)\\) \\(click: /server \\1\\)"));
        login("Dan", "h2 primalbungee.staff");
        // The replies come back in typing order. Bob lacks the permission, the console is not a
        // player, and Alice vanishes. Then Bob's /stafflist lists Dan, and the console's glist
        // counts three.
        host.type("chat Bob /vanish", "vanish", "chat Alice /vanish", "chat Bob /stafflist", "glist", "chat Dan /staff");
        host.await("[Bob] §cYou do not have permission to do that.");
        host.await("§cOnly players can do that.");
        host.await("[Alice] §aYou are now vanished.");
        host.await("[Bob] §8- §aDan");
        host.await("§7Players online: §a3");
        assertFalse(host.window().contains("Alice"));
        // /staff shows staff to staff, with visible ones in §a and vanished ones like Alice in §7.
        host.await("[Dan] §8- §aDan");
        host.await("[Dan] §8- §7Alice §7on hub");
        // Once Dan vanishes as well, both appear in §7.
        host.type("chat Dan /vanish", "chat Dan /staff");
        host.await("[Dan] §8- §7Alice §7on hub");
        host.await("[Dan] §8- §7Dan §7on hub");
        // The second /vanish makes Dan visible again, Alice's /listvanish switches her back too,
        // and Bob's /playerlist lists her once more.
        host.type("chat Dan /vanish", "chat Alice /listvanish", "chat Bob /playerlist");
        host.await("[Alice] §aYou are visible again.");
        host.await("[Bob] §8- §aAlice");
    }

    @Test
    void reportNotifiesStaffThenWaitsForTheCooldown() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Bob", "h1");
        login("Carl", "h2");
        // A missing reason, an unknown name and a self-report are each refused. The fourth line,
        // sent under the /hackerreport alias, is the only report sent.
        host.type("chat Bob /report Carl", "chat Bob /hacker Nobody flying", "chat Bob /report Bob flying",
                "chat Bob /hackerreport Carl flying fast");
        host.await("[Bob] §cUsage: /report <player> <reason>");
        host.await("[Bob] §cNobody is not a player you can report.");
        host.await("[Bob] §cBob is not a player you can report.");
        host.await("[Bob] §aYour report was sent to the staff.");
        host.await("[Alice] §c[Report] §eBob §7reported §eCarl§7: §fflying fast");
        assertTrue(host.await("[Alice] §7[Click to investigate]").matches(".*\\(hover: §7Join (hub\\d)\\) \\(click: /server \\1\\)"));
        host.type("chat Bob /hackerreport Carl again", "report Carl flying");
        // A sent report starts a cooldown of about 60 seconds. The regex accepts 59.0 or 60.0
        // because time passes before the reply, and the refused "again" report never reaches
        // staff.
        assertTrue(host.await("[Bob] §cYou can report again in ").matches(".* (59|60)\\.0 seconds\\."));
        host.await("§cOnly players can do that.");
        assertFalse(host.printed().contains("§fagain"));
    }

    @Test
    void staffChatReachesStaffOnly() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Dan", "h2 primalbungee.staff");
        login("Bob", "h1");
        // /sc without text gets usage. The "$1" in the message must reach staff unchanged.
        host.type("chat Alice /sc", "chat Bob /sc hi", "chat Alice /staffchat hello $1 team");
        host.await("[Alice] §cUsage: /sc <message>");
        host.await("[Bob] §cYou do not have permission to do that.");
        assertTrue(host.await("[Alice] §b[Staff] §eAlice §7(hub").matches(
                ".*\\((hub\\d)\\)§f: hello \\$1 team \\(hover: §7Click to join \\1\\) \\(click: /server \\1\\)"));
        host.await("[Dan] §b[Staff] §eAlice");
        // glist only marks that the earlier output has been printed, so the check that Bob never
        // got the staff line comes after it.
        host.type("glist");
        host.await("§7Players online");
        assertFalse(host.printed().contains("[Bob] §b[Staff]"));
    }

    /** A server is listed once, with its current state. */
    @Test
    void statusShowsEachServersCurrentState() throws Exception {
        // Shortening interval from 10 to 1 makes status changes show up quickly.
        proxy(List.of(), "interval: 10", "interval: 1");
        login("Alice", STAFF);
        host.await("[Alice] §asurvival is now online.");
        down("survival");
        host.await("[Alice] §csurvival is now offline.");
        host.type("chat Alice /servers", "glist");
        host.await("§7Players online");
        String status = host.window();
        assertTrue(status.contains("[Alice] §8- §ehub1 §7is ONLINE (hover: §7Click to join hub1) (click: /server hub1)"));
        assertTrue(status.contains("[Alice] §8- §esurvival §7is OFFLINE"));
        // Splitting yields one more piece than there are occurrences, so 1 means survival appears
        // exactly once, with only its latest state.
        assertEquals(1, status.split("§esurvival").length - 1);
        assertFalse(status.contains("creative"));
    }

    @Test
    void reloadReadsTheConfigAndReschedulesTheTasks() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Bob", "h1");
        Path config = host.folder.resolve("plugins/PrimalBungee/config.yml");
        // The file is edited on disk while the proxy runs. Reload must pick up both the shorter
        // interval, seen as the survival notice, and the new MOTD text.
        Files.writeString(config, Files.readString(config).replace("interval: 10", "interval: 1").replace("of friends", "of foes"));
        host.type("chat Bob /primalbungee reload", "chat Alice /primalbungee foo", "chat Alice /primalbungee reload");
        host.await("[Bob] §cYou do not have permission to do that.");
        host.await("[Alice] §7Usage: /primalbungee reload");
        // Reload time is reported as a whole number of milliseconds.
        assertTrue(host.await("[Alice] §aConfiguration reloaded in ").matches(".* \\d+ ms\\."));
        host.await("[Alice] §asurvival is now online.");
        host.type("ping");
        assertTrue(host.await("MOTD: ").contains("of foes"));
    }

    @Test
    void announceBroadcastsColouredText() throws Exception {
        proxy(List.of());
        login("Bob", "h1");
        // Only the console may announce here, and globalbc is an alias. The &-codes turn into §
        // codes, and both the console and Bob receive the text.
        host.type("chat Bob /announce hi", "announce", "globalbc &aSale &lnow");
        host.await("[Bob] §cYou do not have permission to do that.");
        host.await("§cUsage: /announce <message>");
        host.await("§aSale §lnow");
        host.await("[Bob] §aSale §lnow");
    }

    @Test
    void hubAndServerCommandsMovePlayers() throws Exception {
        proxy(List.of());
        login("Bob", "h1");
        // Bob already sits on a hub, and the console cannot change servers. /creative moves Bob,
        // and /lobby then finds a hub and sends him there.
        host.type("chat Bob /hub", "hub", "survival", "chat Bob /creative");
        host.await("[Bob] §cYou are already on a hub.");
        host.await("§cOnly players can do that.");
        host.await("§cOnly players can do that.");
        host.await("Bob -> creative");
        host.await("[Bob] §aConnecting you to creative.");
        host.type("chat Bob /lobby");
        host.await("[Bob] §7Finding a hub for you...");
        host.await("Bob -> hub");
        host.await("[Bob] §aSending you to hub");
    }

    @Test
    void advertisingIsCancelledAndReportedToStaff() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Bob", "h1");
        login("Carl", "h2 primalbungee.bypass");
        // An IP in Bob's chat is cancelled and reported to Alice. Her click runs /ban with the
        // whole message as the reason.
        host.type("chat Bob join 10.0.0.1 now");
        host.await("[Bob] §cAdvertising is not allowed here.");
        host.await("[Alice] §c[Anti-Ad] §eBob §7advertised: §fjoin 10.0.0.1 now");
        assertEquals("[Alice] §7[Click to ban] (hover: §7Ban Bob) (click: /ban Bob Advertising: join 10.0.0.1 now)",
                host.await("[Alice] §7[Click to ban]"));
        // A domain in capitals is still caught, while "1.2.3" is not an address. Alice, being
        // staff, and Carl, with primalbungee.bypass, pass unchecked; "passed on" means the chat
        // event was not cancelled.
        host.type("chat Bob visit PLAY.example.net", "chat Bob 1.2.3 is out", "chat Alice visit play.example.net",
                "chat Carl see 10.0.0.1");
        host.await("[Bob] §cAdvertising is not allowed here.");
        host.await("Bob passed on: 1.2.3 is out");
        host.await("Alice passed on: visit play.example.net");
        host.await("Carl passed on: see 10.0.0.1");
        assertFalse(host.printed().contains("Bob passed on: join") || host.printed().contains("Bob passed on: visit"));
    }

    @Test
    void tpsMessagesFromServersReachStaff() throws Exception {
        proxy(List.of());
        login("Alice", STAFF);
        login("Bob", "h1");
        // Bob moves to survival so it has one player. The payload "fast" produces no notice, while
        // "&eMedium" shows coloured with its 10 - 15 range. Only staff receive it.
        host.type("chat Bob /survival", "message survival TPS fast", "message survival TPS &eMedium");
        host.await("Bob -> survival");
        assertEquals("[Alice] §6[TPS] §esurvival §7runs at §eMedium §8(§710 - 15§8) §7with §e1 §7players",
                host.await("[Alice] §6[TPS]"));
        assertEquals("[Alice] §7[Click to join] (hover: §7Join survival) (click: /server survival)", host.await("[Alice]"));
        assertFalse(host.printed().contains("fast"));
        assertFalse(host.printed().contains("[Bob] §6[TPS]"));
    }

    @Test
    void aNewPlayerRecordIsAnnouncedAndSaved() throws Exception {
        // With the record at 2, Bob and Carl trigger nothing, and Dave makes 3, which every player
        // hears. Ending the host with "end" disables the plugin, and the new maximum is saved to
        // config.yml.
        proxy(List.of(), "maxPlayers: 0", "maxPlayers: 2");
        login("Bob", "h1");
        login("Carl", "h2");
        assertFalse(host.printed().contains("record"));
        host.type("login Dave " + UUID.randomUUID() + " h3");
        host.await("[Bob] §6New player record: §e3 §6players online!");
        host.await("[Dave] §6New player record: §e3");
        host.stop("end");
        assertTrue(Files.readString(host.folder.resolve("plugins/PrimalBungee/config.yml")).contains("maxPlayers: 3"));
    }

    @Test
    void quittingClearsVanishQueueAndAltCount() throws Exception {
        // The queue starts at one player, the wave delay is lengthened, and only one account may
        // be online per address.
        proxy(List.of(), "min-players: 20", "min-players: 1", "delay-per-wave: 10", "delay-per-wave: 60",
                "max-alts: 3", "max-alts: 1");
        login("Alice", STAFF);
        login("Bob", "h1");
        host.type("chat Alice /vanish", "chat Bob /survival", "quit Alice", "quit Bob");
        host.await("[Bob] §7You joined the queue: spot §e1 §7of §e1§7.");
        login("Alice", STAFF);
        login("Carl", "h1");
        host.type("chat Carl /list", "chat Carl /survival");
        // Alice shows again after logging back in, so her vanish ended when she quit. Carl at spot
        // 1 of 1 shows Bob left the queue. Carl logging in from h1 at all shows Bob's address
        // count dropped.
        host.await("[Carl] §8- §aAlice");
        host.await("[Carl] §7You joined the queue: spot §e1 §7of §e1§7.");
    }

    @Test
    void queueLetsPlayersThroughInWaves() throws Exception {
        // Alice goes straight in; Dave, Bob and Carl queue at spots 1 to 3 with waves of two. Bob
        // queueing again is told to wait, and Alice is already there. The first wave moves Bob and
        // Carl while Dave still waits, and Dave goes in a later wave. No message ever names a null
        // server.
        proxy(List.of(), "min-players: 20", "min-players: 2", "amount-in-wave: 5", "amount-in-wave: 2",
                "delay-per-wave: 10", "delay-per-wave: 3");
        login("Alice", STAFF);
        login("Dave", "h1");
        login("Bob", "h2");
        login("Carl", "h3");
        host.type("chat Alice /survival", "chat Dave /survival", "chat Bob /survival", "chat Carl /survival",
                "chat Bob /survival", "chat Alice /survival");
        host.await("Alice -> survival");
        host.await("[Dave] §7You joined the queue: spot §e1 §7of §e1§7.");
        host.await("[Bob] §7You joined the queue: spot §e2 §7of §e2§7.");
        host.await("[Carl] §7You joined the queue: spot §e3 §7of §e3§7.");
        host.await("[Bob] §cPlease wait for your turn in the queue.");
        host.await("[Alice] §cYou are already on that server.");
        host.await("[Bob] §aIt is your turn, connecting you now.");
        host.await("Bob -> survival");
        host.await("Carl -> survival");
        assertFalse(host.printed().contains("Dave -> survival"));
        host.await("Dave -> survival");
        assertFalse(host.printed().contains(" to null"));
    }

    @Test
    void aQueueSmallerThanAWaveGoesAtOnce() throws Exception {
        // The default amount-in-wave of 5 is kept, so one wave takes all three queued players.
        // "Task failed" is what the host logs when a scheduled task throws.
        proxy(List.of(), "min-players: 20", "min-players: 1", "delay-per-wave: 10", "delay-per-wave: 2");
        login("Bob", "h1");
        login("Carl", "h2");
        login("Dave", "h3");
        host.type("chat Bob /survival", "chat Carl /survival", "chat Dave /survival");
        host.await("[Dave] §7You joined the queue: spot §e3 §7of §e3§7.");
        host.await("Bob -> survival");
        host.await("Carl -> survival");
        host.await("Dave -> survival");
        assertFalse(host.printed().contains("Task failed"));
    }

    @Test
    void pingShowsTheColouredMotd() throws Exception {
        proxy(List.of());
        host.type("ping");
        // The bundled MOTD's & codes arrive as § colours.
        assertTrue(host.await("MOTD: ").endsWith("§bA network of friends §7- §ejoin us!"));
    }

    /** Where twelve players land who join hub1, the first server. */
    private String joins(String name) throws Exception {
        // Twelve joins give a random choice many chances to land on hub2.
        StringBuilder joins = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            joins.append(login(name + i, "h" + i)).append("\n");
        }
        return joins.toString();
    }

    /** Some joining players are sent on to hub2, until hub2 goes down; a hub the proxy lacks is passed over. */
    @Test
    void joiningPlayersGoToARandomOnlineHub() throws Exception {
        // lobby is added to hubs but is not a proxy server, so it must be skipped. Waiting for
        // hub2's online notice ensures it can be chosen.
        proxy(List.of(), "hubs:", "hubs:\n    - lobby");
        host.await("hub2 is online!");
        assertTrue(joins("Early").contains("-> hub2"));
        host.type("chat Early0 /survival", "chat Early0 /hub1");
        host.await("Early0 -> survival");
        host.await("Early0 -> hub");
        down("hub2");
        // Waits 11 seconds so a status check can see hub2 down; after that, no join lands on it.
        Thread.sleep(11_000);
        assertFalse(joins("Late").contains("-> hub2"));
    }

    @Test
    void altCapKicksLoginsPastTheCap() throws Exception {
        // Bob and Carl fill h1's two slots, so Dave and Eve from h1 are kicked. Once Bob quits,
        // Fay fits, and Gus from h2 is counted separately.
        proxy(List.of(), "max-alts: 3", "max-alts: 2");
        login("Bob", "h1");
        login("Carl", "h1");
        host.type("login Dave " + UUID.randomUUID() + " h1", "login Eve " + UUID.randomUUID() + " h1");
        assertEquals("Dave kicked: §cToo many accounts are online from your address.", host.await("Dave "));
        assertEquals("Eve kicked: §cToo many accounts are online from your address.", host.await("Eve "));
        host.type("quit Bob");
        login("Fay", "h1");
        login("Gus", "h2");
    }

    @Test
    void staffHearWhenServersGoUpAndDown() throws Exception {
        proxy(List.of("survival"), "interval: 10", "interval: 1");
        login("Alice", STAFF);
        // hub1's notice shows the checks already reach Alice while survival is still down.
        host.await("[Alice] §ahub1 is now online.");
        up("survival");
        host.await("[Alice] §asurvival is now online.");
        down("survival");
        host.await("[Alice] §csurvival is now offline.");
    }
}
