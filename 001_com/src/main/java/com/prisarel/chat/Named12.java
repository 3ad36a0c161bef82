/*
 * Declares a single getName method for types that expose a name.
 */
package com.prisarel.chat;

public interface Named12 {
    String getName();
}
