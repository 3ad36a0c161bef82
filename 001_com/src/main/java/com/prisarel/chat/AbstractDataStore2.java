package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Named store of values. Implementations decide how put handles a null object.
 */
public abstract class AbstractDataStore2<T> {
    @Nonnull public abstract Map<String, T> getMap();
    protected AbstractDataStore2() {}
    public abstract void put(@Nonnull String name, @Nullable Object object);
    public abstract void remove(@Nonnull String name);
    public abstract void clear();
}
