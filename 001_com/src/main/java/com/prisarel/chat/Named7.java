/*
 * Declares a single getName accessor for anything that exposes a name.
 */
package com.prisarel.chat;

public interface Named7 {
    String getName();
}
