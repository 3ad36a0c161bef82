package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CooldownChecker {

    private final Cache<String, Long> cache;

    public static boolean isFreshEntry(String name, Cache<String, Long> cache) {
        long now = System.currentTimeMillis();
        boolean[] stored = {false};
        cache.get(name, key -> {
            stored[0] = true;
            return now;
        });
        return stored[0];
    }

    public boolean isFresh(String name) {
        return isFreshEntry(name, cache);
    }
}
