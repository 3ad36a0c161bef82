/*
 * Command sender contract with permission checks, message delivery and a name, plus helpers to
 * send several messages and to classify the sender.
 */
package com.prisarel.chat;

public interface CommandSender2 extends ValueProvider {

    boolean hasPermission(String permission);

    void sendMessage(String message);

    String getName();

    default void sendAll(String message, String... messages) {
        sendMessage(message);
        for (String text : messages) {
            sendMessage(text);
        }
    }

    default SenderType getType() {
        // Every implementation that is not a ChatPlayer reports CONSOLE.
        return this instanceof ChatPlayer ? SenderType.PLAYER : SenderType.CONSOLE;
    }

}
