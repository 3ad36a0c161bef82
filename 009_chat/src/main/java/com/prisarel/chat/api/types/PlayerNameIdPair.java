/*
 * Immutable pairing of a player's UUID and name. The constructor rejects a null id and a null or
 * empty name, so neither getter returns null.
 */
package com.prisarel.chat.api.types;

import java.util.UUID;

public class PlayerNameIdPair {
    private final UUID id;
    private final String name;

    public PlayerNameIdPair(UUID id, String name) {
        if (id == null) {
            throw new IllegalArgumentException("Player ID cannot be null!");
        }
        // Only the empty string is rejected; a name of spaces passes.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Player name cannot be null or empty!");
        }
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
