/*
 * A PlayerData whose backend is a ConcurrentMapStorage over a new ConcurrentHashMap, built once
 * per instance and returned by getBackend.
 */
package com.prisarel.chat;

import java.util.concurrent.ConcurrentHashMap;

public class ChatStorage2 extends PlayerData {
    final AbstractCacheMap<Object> store;

    public ChatStorage2(String prefix) {
        super(prefix);
        ConcurrentHashMap map = new ConcurrentHashMap();
        // The storage is given this instance as its owner before the constructor ends, and each
        // instance gets its own map.
        this.store = new ConcurrentMapStorage(this, map);
    }

    @Override
    public AbstractCacheMap<?> getBackend() {
        return this.store;
    }
}
