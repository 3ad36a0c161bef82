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
     * The mapping function only runs on a miss, so it records that this call inserted the entry.
     */
    public static boolean markAndCheck(String key, Cache<String, Long> cache) {
        long now = System.currentTimeMillis();
        boolean[] inserted = {false};
        cache.get(key, k -> {
            inserted[0] = true;
            return now;
        });
        return inserted[0];
    }
}
