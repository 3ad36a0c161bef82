/*
 * Tests a single text and returns a boolean decision.
 */
package com.prisarel.chat;

public interface MessageFilter5 {
   boolean filter(String text);
}
