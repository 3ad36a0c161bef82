package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The key-value store behind a {@link PlayerData}: values by key, also seen as a map.
 */
public abstract class AbstractCacheMap<T> {

    public abstract void set(@Nonnull String key, @Nullable Object value);

    @Nullable
    public abstract Object get(@Nonnull String key);

    public abstract void remove(@Nonnull String key);

    public abstract boolean contains(@Nonnull String key);

    public abstract void clear();

    @Nonnull
    public abstract Map<String, T> asMap();
}
