package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecentMessageFilter {

  /**
   * Keyed by message text; the value is the first time the message was stored.
   */
  private final Cache<String, Long> cache;

  public boolean isRecent(String message) {
    return isRecentInCache(message, cache);
  }

  // True only when this call stored the key, i.e. it was not cached yet.
  public static boolean isRecentInCache(String message, Cache<String, Long> cache) {
    // putIfAbsent returns null only when this call stored the value.
    long time = System.currentTimeMillis();
    return cache.asMap().putIfAbsent(message, time) == null;
  }
}
