/*
 * Bundles a cached value with the config accessor and chat channel given at construction; none of
 * the three fields change afterwards.
 */
package com.prisarel.chat;

public class CacheEntry {
    final Object value;
    final ConfigAccessor config;
    final ChatChannel2 channel;

    CacheEntry(ConfigAccessor config, ChatChannel2 channel, Object value) {
        this.config = config;
        this.channel = channel;
        this.value = value;
    }
}
