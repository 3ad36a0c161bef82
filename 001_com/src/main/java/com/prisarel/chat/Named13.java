/*
 * Declares a single accessor that returns a name as a String.
 */
package com.prisarel.chat;

public interface Named13 {
    String getName();
}
