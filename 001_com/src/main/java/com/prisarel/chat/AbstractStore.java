/*
 * Abstract key-value store keyed by non-null strings, where get may return null and put accepts a
 * null value.
 */
package com.prisarel.chat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractStore<T> {

    @Nullable
    public abstract Object get(@Nonnull String key);

    public abstract boolean contains(@Nonnull String key);

    public abstract void clear();

    protected AbstractStore() {
    }

    public abstract void remove(@Nonnull String key);

    public abstract void put(@Nonnull String key, @Nullable Object value);
}
