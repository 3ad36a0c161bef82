package com.prisarel.chat;

/**
 * Returns a verdict for a single message.
 */
public interface MessageFilter {
    boolean filter(String message);
}
