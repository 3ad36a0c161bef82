package com.prisarel.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores values in the given concurrent map, so changes are seen by every holder of that same map.
 */
class ConcurrentMapStorage
extends AbstractCacheMap<Object> {
    final ChatStorage2 owner;
    final ConcurrentHashMap values;

    @Override
    public void set(@Nonnull String string, @Nullable Object object) {
        this.values.put(string, object);
    }

    @Override
    @Nullable
    public Object get(@Nonnull String string) {
        return this.values.get(string);
    }

    ConcurrentMapStorage(ChatStorage2 chatStorage2, ConcurrentHashMap concurrentHashMap) {
        super();
        this.owner = chatStorage2;
        this.values = concurrentHashMap;
    }

    @Override
    public void remove(@Nonnull String string) {
        this.values.remove(string);
    }

    @Override
    @Nonnull
    public Map<String, Object> asMap() {
        return this.values;
    }

    @Override
    public boolean contains(@Nonnull String string) {
        return this.values.containsKey(string);
    }

    @Override
    public void clear() {
        this.values.clear();
    }
}
