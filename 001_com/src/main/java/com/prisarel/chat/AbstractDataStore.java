/*
 * Declares a store addressed by string paths: subclasses supply writing, removal, clearing, lookup
 * and key checks, and getAll returns the whole content as a map from path to values of type T.
 */
package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractDataStore<T> {

    protected AbstractDataStore() {
    }

    public abstract void set(@Nonnull String path, @Nullable Object value);

    public abstract void remove(@Nonnull String path);

    public abstract void clear();

    @Nullable
    public abstract Object get(@Nonnull String path);

    public abstract boolean hasKey(@Nonnull String path);

    @Nonnull
    public abstract Map<String, T> getAll();

}
