/*
 * Gives access to a wrapped value; unwrapAs casts it through ObjectWrapper.
 */
package com.prisarel.chat;

public interface Wrapper2 {

  <T> T original();

  default <T> T unwrapAs(Class<T> type) {
    return type.cast(((ObjectWrapper) this).original());
  }
}
