package com.prisarel.chat;

/**
 * Where a plugin message goes: ordinal 0 to the player's client, ordinal 1 to the server the player
 * is on ({@link ProxiedPlayerSender#sendPluginMessage}); the switch maps also name a third. No
 * folder held it; written from its callers.
 */
public enum ChatMode {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
