/*
 * Immutable holder for a channel's name, UUID, description and enabled flag, all set once through
 * the generated constructor.
 */
package com.prisarel.chat;

import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The Lombok constructor takes the four final fields in declaration order: name, uuid,
 * description, enabled.
 */
@RequiredArgsConstructor
public class ChannelWrapper {

    @Getter
    private final String name;
    @Getter
    private final UUID uuid;
    private final String description;
    private final boolean enabled;

    public String getDescription() {
        return this.description;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
