/*
 * Extends MessageSender6 with one method that sends a single message string.
 */
package com.prisarel.chat;

public interface MessageSender2 extends MessageSender6 {

  void send(String message);
}
