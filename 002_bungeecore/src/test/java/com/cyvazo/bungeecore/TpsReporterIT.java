package com.cyvazo.bungeecore;

import standin.Host;

import org.junit.jupiter.api.Test;

/**
 * The server half, loaded from the built jar by the stand-in game server.
 */
class TpsReporterIT {

    @Test
    void reportsTheTpsLevelThroughAnOnlinePlayer() throws Exception {
        try (Host server = new Host(Host.folder("target/bungeecore.jar"), "org.bukkit.StandInServer")) {
            server.await("PrimalBungeeTPS Monitoring plugin has been enabled.");
            server.type("join Steve");
            // The report goes through Steve, so a player must be online before anything is sent.
            server.await("plugin message TPS via Steve: &aHigh");
        }
    }
}
