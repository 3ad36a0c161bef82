package com.prisarel.chat;

/**
 * Declares a single accessor that returns a name string.
 */
public interface Named5 {

    String getName();
}
