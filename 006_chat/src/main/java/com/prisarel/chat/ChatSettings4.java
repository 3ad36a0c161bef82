package com.prisarel.chat;

import lombok.Getter;

/**
 * What a platform module tells the core about its server ({@link ChatModule#getSettings()}): name,
 * version, full version text, mode and whether the platform's own parts are ready. No folder held
 * it; written from the three modules' constructor calls.
 */
@Getter
public class ChatSettings4 {

    private final String name;
    private final String version;
    private final String fullVersion;
    private final ConfigMode mode;
    private final boolean ready;

    public ChatSettings4(String name, String version, String fullVersion, ConfigMode mode, boolean ready) {
        this.name = name;
        this.version = version;
        this.fullVersion = fullVersion;
        this.mode = mode;
        this.ready = ready;
    }
}
