package com.prisarel.chat;

/**
 * A ChatSender that also takes a single message string.
 */
public interface MessageConsumer extends ChatSender {

    void accept(String message);
}
