/*
 * Abstract logging contract that subclasses implement to set a description, refresh, and record
 * keyed events.
 */
package com.prisarel.chat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractLogger<T> {
    public abstract void setDescription(@Nonnull String description);

    public abstract void refresh();

    /**
     * Only the key is required to be non-null; an event may carry a null value.
     */
    public abstract void logEvent(@Nonnull String key, @Nullable Object value);
}
