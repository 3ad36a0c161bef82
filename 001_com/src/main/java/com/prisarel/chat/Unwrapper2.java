/*
 * Exposes the object wrapped by an ObjectWrapper, cast to a requested type.
 */
package com.prisarel.chat;

public interface Unwrapper2 {

    default <T> T originalAs(Class<T> classType) {
        return classType.cast(((ObjectWrapper) this).original());
    }

    <T> T original();
}
