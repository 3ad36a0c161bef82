package com.prisarel.chat;

/**
 * A CommandSenderView that also takes a single message string.
 */
public interface MessageConsumer extends CommandSenderView {

    void accept(String message);
}
