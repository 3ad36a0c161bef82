package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecentMessageCheck {

    private final Cache<String, Long> cache;
    public boolean isThrottled(final String string) {
        return isThrottled(string, cache);
    }

    // True only when this call stored the current time for the key
    public static boolean isThrottled(final String string, final Cache<String, Long> cache) {
        final long now = System.currentTimeMillis();
        return cache.asMap().putIfAbsent(string, now) == null;
    }
}
