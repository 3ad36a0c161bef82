package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract key-value store; keys are never null, while stored values may be null.
 */
public abstract class DataStore<T> {
    /**
     * Protected so only subclasses can create instances.
     */
    protected DataStore() {}

    /**
     * Stores a value associated with a key. The value can be any object type.
     *
     * @param key The unique identifier for the stored value.
     * @param value Object to be stored.
     */
    public abstract void set(@Nonnull String key, @Nullable Object value);
    /**
     * Retrieves the data value associated with the specified key.
     *
     * @param key The unique identifier of the value.
     * @return The data value associated with the specified key; may be null.
     */
    @Nullable
    public abstract Object get(@Nonnull String key);
    /**
     * Retrieves all key-value pairs from the data store.
     *
     * @return A Map containing all key-value pairs, where keys are of type String and values of type T.
     */
    @Nonnull
    public abstract Map<String, T> getAll();
    /**
     * Checks if a key exists in the data store.
     *
     * @param key The string key to be checked for existence.
     * @return {@code true} if the key exists, {@code false} otherwise.
     */
    public abstract boolean contains(@Nonnull String key);
    /**
     * Removes the element from the data store with the specified key.
     *
     * @param key The key of the element to be removed.
     */
    public abstract void remove(@Nonnull String key);

    /**
     * Clears all elements from the data store.
     */
    public abstract void clear();
}
