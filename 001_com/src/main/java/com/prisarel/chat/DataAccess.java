/*
 * Reads key presence, child names and values at a path inside a data object; writing throws
 * UnsupportedOperationException by default, and getAsType works only when the implementer is also
 * a ConfigAdapter.
 */
package com.prisarel.chat;

import java.util.Set;

public interface DataAccess {

    boolean hasKey(final Object data, final String path);

    Set<String> getNames(final Object data, final String path);

    Object getData(final Object data, final String path);

    Object getContainer(Object data);

    default void writeUnsupported(final Object data, final String path) {
        throw new UnsupportedOperationException();
    }

    default <T> T getAsType(Object data, Class<T> clazz) {
        return clazz.cast(((ConfigAdapter) this).asConfig(data));
    }
}
