package com.prisarel.chat;

/**
 * Sink that takes a single message string.
 */
public interface MessageSink4 extends MessageSender6 {
    void send(String string);
}
