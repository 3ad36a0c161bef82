/*
 * Immutable record of a player's name, unique id, server and hidden flag; the constructor sets all
 * four final fields and the getters return them.
 */
package com.prisarel.chat;

import java.util.UUID;

public class PlayerProfile {

    private final String server;
    private final boolean hidden;
    private final String name;

    public boolean isHidden() {
        return this.hidden;
    }
    private final UUID uniqueId;

    /**
     * No argument is checked, so a null name, id or server is stored and returned as given.
     */
    public PlayerProfile(String name, UUID uniqueId, String server, boolean hidden) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.server = server;
        this.hidden = hidden;
    }

    public String getName() {
        return this.name;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public String getServer() {
        return this.server;
    }
}
