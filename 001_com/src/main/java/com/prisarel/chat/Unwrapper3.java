/*
 * Gives wrappers a typed unwrap over the object that ObjectWrapper's original returns.
 */
package com.prisarel.chat;

public interface Unwrapper3 {

    <T> T original();

    default <T> T unwrap(Class<T> unwrapTo) {
        // Throws ClassCastException when this is not an ObjectWrapper or the original is not an
        // instance of unwrapTo.
        return unwrapTo.cast(((ObjectWrapper) this).original());
    }

}
