/*
 * Adds to MessageSender6 a multi-message send, a per-message boolean check and a name.
 */
package com.prisarel.chat;

public interface MessageReceiver4 extends MessageSender6 {

    /**
     * Calls sendMessage on message first, then on each extra in order.
     */
    default void sendMessages(String message, String... messages) {
        sendMessage(message);
        for (String extra : messages) {
            sendMessage(extra);
        }
    }

    boolean isAllowed(String message);

    String getName();

}
