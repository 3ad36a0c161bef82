/*
 * Extends MessageSender6 with one method for sending a plain text message.
 */
package com.prisarel.chat;

public interface TextSender extends MessageSender6 {

    void sendText(String message);

}
