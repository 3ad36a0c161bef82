/*
 * Abstract string-keyed store where values are set and read as plain objects, while getAll returns
 * them typed as T.
 */
package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class MapStore<T> {

    public abstract void set(@Nonnull String key, @Nullable Object obj);

    @Nullable
    public abstract Object get(@Nonnull String key);

    @Nonnull
    public abstract Map<String, T> getAll();

    public abstract boolean contains(@Nonnull String key);

    public abstract void clear();

}
