package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CooldownChecker {

    private final Cache<String, Long> cache;

    public static boolean isFreshEntry(String name, Cache<String, Long> cache) {
        long now = System.currentTimeMillis();
        return cache.asMap().putIfAbsent(name, now) == null;
    }

    public boolean isFresh(String name) {
        return isFreshEntry(name, cache);
    }
}
