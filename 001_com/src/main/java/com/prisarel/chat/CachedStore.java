/*
 * Abstract string-keyed store whose subclasses clear entries, return them all as a map, look one
 * up and test whether a key is present.
 */
package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class CachedStore<T> {

    protected CachedStore() {}

    public abstract void clear();

    @Nonnull
    public abstract Map<String, T> getAll();

    @Nullable
    public abstract Object get(@Nonnull String key);

    public abstract boolean contains(@Nonnull String key);

}
