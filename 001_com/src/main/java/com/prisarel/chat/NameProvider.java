/*
 * Contract for objects that report their name as a String.
 */
package com.prisarel.chat;

public interface NameProvider {
    String getName();
}
