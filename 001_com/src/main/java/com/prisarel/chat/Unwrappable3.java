/*
 * Typed access to a wrapped original; unwrap requires the implementer to be an OriginalHolder.
 */
package com.prisarel.chat;

public interface Unwrappable3 {
    <T> T original();

    default <T> T unwrap(Class<T> typeClass) {
        return typeClass.cast(((OriginalHolder) this).original());
    }
}
