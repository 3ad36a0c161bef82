/*
 * Immutable record of a chat channel: the name, UUID, token and active flag are set once in the
 * constructor and can only be read back through the getters.
 */
package com.prisarel.chat;

import java.util.UUID;

public class ChatChannel {

    private final String name;
    private final UUID uuid;
    private final String token;
    private final boolean active;

    public ChatChannel(String name, UUID uuid, String token, boolean active) {
        this.name = name;
        this.uuid = uuid;
        this.token = token;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public boolean isActive() {
        return active;
    }
}
