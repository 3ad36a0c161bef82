/*
 * Keeps per-player chat throttle entries through the inherited PlayerData store: the setType,
 * setDefault and put methods wrap a value, a ThrottleType, a duration and a TimeUnit in a
 * LegacyCacheEntry and store it under the player's name. shouldThrottle checks an entry against
 * the current time and its lastSent and lastLimited timestamps. The outcome also depends on a
 * three-slot flag table that the static block fills when the class loads.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ChatThrottle extends PlayerData {

    /**
     * Filled once by initConstants from the static block; shouldThrottle reads slots 0 and 1 as
     * mode values and all three slots as its results.
     */
    private static int[] flags;
    private AbstractCacheMap<LegacyCacheEntry<?>> map;

    /**
     * The generic T is not used here, and the stored entry has a null value.
     */
    public <T> void setType(@Nonnull String player, @Nonnull ThrottleType value, long duration, @Nonnull TimeUnit unit) {
        super.set(player, new LegacyCacheEntry<>(null, value, duration, unit));
    }

    // Fills the flag table from decoder output and bit arithmetic.
    private static void initConstants() {
        ChatThrottle.flags = new int[3];
        ChatThrottle.flags[0] = ConstantStringDecoder.decode("", (byte) 110, 65).length();
        ChatThrottle.flags[1] = ConstantStringDecoder.decodeVariant("", (byte) 110, 70).length();
        ChatThrottle.flags[2] = (0x18 ^ 0x43 ^ (0xbc ^ 0xc4)) & (0x51 ^ 0x3f ^ (0xd ^ 0x40)
                ^ -MaskStringDecoder.decode("", (byte) 110, 71).length());
    }

    /**
     * Same ordering as Long.compare, for example compareLongs(3, 5) gives -1 and compareLongs(5,
     * 5) gives 0.
     */
    private static int compareLongs(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    @Override
    public <T> void put(@Nonnull String s, @Nonnull LegacyCacheEntry<T> tCacheEntry, boolean mustExit) {
        super.put(s, tCacheEntry, mustExit);
    }

    /**
     * Unlike the three-argument overload, this one stores through super.set rather than super.put.
     */
    public <T> void put(@Nonnull String s, @Nonnull LegacyCacheEntry<T> tCacheEntry) {
        super.set(s, tCacheEntry);
    }

    public <T> void setType(@Nonnull String player, @Nullable T value, ThrottleType type, long duration, @Nonnull TimeUnit unit) {
        super.set(player, new LegacyCacheEntry<>(value, type, duration, unit));
    }

    // Returns flags[0] when the entry's duration has not yet elapsed for the active mode, otherwise updates lastSent.
    private boolean shouldThrottle(String player, LegacyCacheEntry<?> cacheEntry) {
        // A duration of zero or less skips the time checks and returns flags[2] directly.
        if (compareLongs(cacheEntry.duration, 0L) > 0) {
            long now = System.currentTimeMillis();
            // The window is converted to milliseconds so it matches currentTimeMillis, for example
            // duration 3 with SECONDS gives 3000.
            long duration = cacheEntry.unit.toMillis(cacheEntry.duration);
            // Each clause passes if the mode equals its flag or the time since the matching
            // timestamp is under the window; with a 3000 ms window and lastSent 1000 ms ago, 1000
            // < 3000 passes the first clause.
            if ((cacheEntry.mode == ChatThrottle.flags[0] || compareLongs(now - cacheEntry.lastSent, duration) < 0)
                    && (cacheEntry.mode == ChatThrottle.flags[1] || compareLongs(now - cacheEntry.lastLimited, duration) < 0))
            {
                // Restarts the send window; the code then falls through to return flags[2].
                cacheEntry.lastSent = System.currentTimeMillis();
            } else {
                return ChatThrottle.flags[0] != 0;
            }
        }
        return ChatThrottle.flags[2] != 0;
    }

    public <T> void setDefault(@Nonnull String value, long duration, @Nonnull TimeUnit unit) {
        super.set(value, new LegacyCacheEntry<>(null, ThrottleType.DEFAULT, duration, unit));
    }

    static {
        // Runs before any use of flags, so shouldThrottle never reads a null table.
        initConstants();
    }
}
