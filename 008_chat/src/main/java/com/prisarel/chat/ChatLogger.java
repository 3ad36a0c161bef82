/*
 * A chat recipient that can also take plain log messages.
 */
package com.prisarel.chat;

public interface ChatLogger extends ChatRecipient {
    void logMessage(String message);
}
