/*
 * Adds a send operation that takes a single text message to the inherited sender type.
 */
package com.prisarel.chat;

public interface MessageSink5 extends MessageSender6 {

  void send(String message);

}
