/*
 * A message sender that also accepts plain text through send.
 */
package com.prisarel.chat;

public interface MessageSink extends MessageSender6 {

    void send(String string);
}
