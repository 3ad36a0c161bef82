/*
 * A MessageSender6 that can also deliver a plain text message.
 */
package com.prisarel.chat;

public interface MessageSink2 extends MessageSender6 {

    void send(String message);
}
