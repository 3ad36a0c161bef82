package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

public class RecentTimestampCache {

    private static int trueFlag = Integer.reverse(-2147483648);
    private static int falseFlag = Integer.reverse(0);

    private final Cache<String, Long> cache;

    // True when the key had no entry yet and the current time was just stored for it.
    public static boolean isFresh(String key, Cache<String, Long> cache) {
        long msTimestamp = System.currentTimeMillis();
        boolean stored = cache.asMap().putIfAbsent(key, msTimestamp) == null;
        return stored ? (trueFlag & 0x1) != 0 : (falseFlag & 0x1) != 0;
    }

    public RecentTimestampCache(Cache<String, Long> cache) {
        this.cache = cache;
    }

    public boolean isCached(String key) {
        return RecentTimestampCache.isFresh(key, cache);
    }

}
