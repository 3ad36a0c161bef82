/*
 * Contract for objects that expose a String name through getName.
 */
package com.prisarel.chat;

public interface Named9 {
   String getName();
}
