/*
 * Declares a single callback that accepts one value of any type.
 */
package com.prisarel.chat;

public interface ChannelTargetArray {
   void accept(Object value);
}
