/*
 * Implementors must also be ObjectWrapper; unwrap casts that original to the requested type.
 */
package com.prisarel.chat;

public interface Unwrapper {

    default <T> T unwrap(Class<T> targetClass) {
        Object original = ((ObjectWrapper) this).original();
        return targetClass.cast(original);
    }
}
