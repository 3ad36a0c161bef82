package com.prisarel.chat;

/**
 * How a cached entry of the older plug-in form lives: it expires after its timeout, it never
 * expires, or it lasts as long as the player's session (dropped when the player comes back under
 * another connection). The id is what an entry stores.
 */
public enum CacheKind {
    DEFAULT(0),
    NEVER(1),
    SESSION(2);

    public final int id;

    CacheKind(int id) {
        this.id = id;
    }
}
