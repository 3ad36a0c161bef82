/*
 * Exposes a name for any type that has one.
 */
package com.prisarel.chat;

public interface Named {
    String getName();
}
