/*
 * Tells whether a key is new by storing the current time under it in a Caffeine cache only when
 * the key is absent.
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
     * putIfAbsent returns null only when this call inserted the entry.
     */
    public static boolean markAndCheck(String key, Cache<String, Long> cache) {
        long now = System.currentTimeMillis();
        // Later calls for the same key leave the first timestamp in place and return false.
        return cache.asMap().putIfAbsent(key, now) == null;
    }
}
