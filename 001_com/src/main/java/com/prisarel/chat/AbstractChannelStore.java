/*
 * Declares a store of named entries of type T: subclasses supply a map view, lookup by name, a
 * presence check and a reset.
 */
package com.prisarel.chat;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractChannelStore<T> {
    @Nonnull
    public abstract Map<String, T> getEntries();

    @Nullable
    public abstract Object lookup(@Nonnull String name);

    public abstract boolean hasEntry(@Nonnull String name);

    public abstract void reset();

    protected AbstractChannelStore() {
    }
}
