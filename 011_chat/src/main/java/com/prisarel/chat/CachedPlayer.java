/*
 * Holds a fixed snapshot of a player's name, UUID, nickname and online flag through
 * Lombok-generated getters.
 */
package com.prisarel.chat;

import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class CachedPlayer {

    /**
     * The generated constructor takes these fields in declaration order, so reordering them breaks
     * callers.
     */
    private final String name;
    private final UUID uuid;
    private final String nickname;
    /**
     * Lombok names this boolean's getter isOnline() rather than getOnline().
     */
    private final boolean online;
}
