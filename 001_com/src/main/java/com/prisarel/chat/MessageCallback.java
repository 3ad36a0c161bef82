/*
 * Declares a MessageSender6 subtype whose one added method takes a message string.
 */
package com.prisarel.chat;

public interface MessageCallback extends MessageSender6 {

    void send(String message);
}
