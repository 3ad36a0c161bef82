/*
 * Exposes a wrapped value; cast also needs the implementing class to be an ObjectWrapper.
 */
package com.prisarel.chat;

public interface Wrapper {
   <T> T original();

   /**
    * Throws ClassCastException if this is not an ObjectWrapper or if the wrapped value is not an
    * instance of type.
    */
   default <T> T cast(Class<T> type) {
      return type.cast(((ObjectWrapper)this).original());
   }
}
