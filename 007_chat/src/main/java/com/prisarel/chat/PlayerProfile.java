/*
 * Holds a player's name, UUID, display name and verified flag. All four are final and set once by
 * the constructor without null checks, and getName returns the stored player name.
 */
package com.prisarel.chat;

import java.util.UUID;

public class PlayerProfile {

    private final String playerName;
    private final UUID uuid;
    private final String displayName;
    private final boolean verified;

    public PlayerProfile(String playerName, UUID uuid, String displayName, boolean verified) {
        this.playerName = playerName;
        this.uuid = uuid;
        this.displayName = displayName;
        this.verified = verified;
    }

    public String getName() {
        return playerName;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isVerified() {
        return verified;
    }
}
