package org.bukkit.event.player;

import java.util.UUID;

/**
 * Stand-in for the game server API: a player asks to log in; a handler may refuse.
 */
public class PlayerPreLoginEvent {

    /**
     * Two results only; the library also has KICK_FULL, KICK_BANNED and KICK_OTHER.
     */
    public enum Result {
        ALLOWED, KICK_WHITELIST
    }

    private final String name;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public PlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}
