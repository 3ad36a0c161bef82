/*
 * A single-method contract for any object that can report its name.
 */
package com.prisarel.chat;

public interface Named14 {
   String getName();
}
