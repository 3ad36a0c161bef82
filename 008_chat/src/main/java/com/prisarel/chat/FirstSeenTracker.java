/*
 * Records when each key is first seen in a Caffeine cache, so callers can act once per key while
 * its entry stays cached.
 */
package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FirstSeenTracker {

    private final Cache<String, Long> seenCache;

    public boolean isFirstSeen(String key) {
        return markAndCheck(key, seenCache);
    }

    /**
     * cache.get stores now when the key is absent and otherwise returns the stored value, so an
     * earlier timestamp means the key was already seen.
     */
    public static boolean markAndCheck(String key, Cache<String, Long> cache) {
        long now = System.currentTimeMillis();
        return cache.get(key, k -> now) == now;
    }
}
