package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache store for storing key-object values.
 */
public abstract class CacheStore<T> {

    /**
     * Subclasses decide the backing storage and thread safety; nothing here synchronizes access.
     */
    protected CacheStore() {}

    /**
     * Gets an object by key
     *
     * @param key key
     * @return an object with the reference
     */
    @Nullable
    public abstract Object get(@Nonnull String key);

    /**
     * Receives all keys and objects within store
     *
     * @return map of keys and objects
     */
    @Nonnull
    public abstract Map<String, T> getAll();

    /**
     * Puts an object by key
     *
     * @param key key
     * @param obj object
     */
    public abstract void put(@Nonnull String key, @Nullable Object obj);

    /**
     * Remove an object using a key
     *
     * @param key key
     */
    public abstract void remove(@Nonnull String key);

    /**
     * Removes all data within store
     */
    public abstract void clear();

    /**
     * Returns whether the store contains that key
     *
     * @param key key
     * @return true if it contains, or false.
     */
    public abstract boolean contains(@Nonnull String key);
}
