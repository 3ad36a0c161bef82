/*
 * A message sender that also accepts chat text as one string.
 */
package com.prisarel.chat;

public interface ChatMessageSink extends MessageSender6 {

    void sendChat(String buffer);

}
