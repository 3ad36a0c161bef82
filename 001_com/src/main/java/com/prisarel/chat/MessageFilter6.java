/*
 * A single-method contract that returns a boolean verdict for a message string.
 */
package com.prisarel.chat;

public interface MessageFilter6 {
   boolean filter(String message);
}
