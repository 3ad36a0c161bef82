/*
 * Gives wrapped values a typed unwrap that casts the wrapper's original object.
 */
package com.prisarel.chat;

public interface Unwrappable5 {

  <T> T original();

  default <T> T unwrap(Class<T> clazz) { return clazz.cast(((ObjectWrapper) this).original()); }

}
