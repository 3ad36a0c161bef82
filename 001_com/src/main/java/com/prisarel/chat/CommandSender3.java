/*
 * Describes a named target that can be sent a text message.
 */
package com.prisarel.chat;

public interface CommandSender3 extends ObjectWrapper {

    void sendMessage(String message);

    String getName();

}
