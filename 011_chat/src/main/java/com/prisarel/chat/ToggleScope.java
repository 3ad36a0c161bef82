package com.prisarel.chat;

/**
 * What a player's scoped toggles in ChatToggles apply to (its file calls it ChatMode, a name that
 * elsewhere means the plugin-message target); written from its callers, which use CHANNEL.
 */
public enum ToggleScope {
    CHANNEL
}
