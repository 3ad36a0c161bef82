package com.prisarel.chat;

/**
 * Returns a verdict for a single message; a chat module that filters messages.
 */
public interface LegacyMessageFilter extends ChatModule {
    boolean filter(String message);
}
