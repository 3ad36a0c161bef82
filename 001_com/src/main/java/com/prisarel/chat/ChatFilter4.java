/*
 * Declares a single check that takes a chat message string and returns a boolean for it.
 */
package com.prisarel.chat;

public interface ChatFilter4 {
    boolean filter(String message);
}
