/*
 * Sender contract shared by players and the console: messages, permissions, a name and typed
 * access via provide.
 */
package com.prisarel.chat;

public interface CommandSender2 extends ValueProvider {

    /**
     * Any ChatUser counts as PLAYER; every other implementation is CONSOLE.
     */
    default SenderType getSenderType() {
        return this instanceof ChatUser ? SenderType.PLAYER : SenderType.CONSOLE;
    }

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();

    default void sendFormatted(String format, Object... args) {
        sendMessage(String.format(format, args));
    }

}
