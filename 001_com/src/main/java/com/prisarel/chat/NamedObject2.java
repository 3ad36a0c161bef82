/*
 * Contract for an object that exposes a name string.
 */
package com.prisarel.chat;

public interface NamedObject2 {
    String getName();
}
