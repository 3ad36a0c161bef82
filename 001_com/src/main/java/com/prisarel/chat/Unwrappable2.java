/*
 * Lets a wrapper return its wrapped object cast to a requested class.
 */
package com.prisarel.chat;

public interface Unwrappable2 {

    <T> T original();

    /**
     * Assumes this is also an ObjectWrapper; a wrong type makes the cast throw ClassCastException.
     */
    default <T> T castTo(Class<T> clazz) {
        return clazz.cast(((ObjectWrapper) this).original());
    }
}
