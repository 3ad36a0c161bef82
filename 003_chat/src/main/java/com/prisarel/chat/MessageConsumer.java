/*
 * A ChatSender that also accepts one string message per call.
 */
package com.prisarel.chat;

public interface MessageConsumer extends ChatSender {

    void accept(String message);
}
