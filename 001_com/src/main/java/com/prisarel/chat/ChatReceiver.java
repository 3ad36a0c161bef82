/*
 * Describes anything that can receive chat: it has a name, answers permission checks and accepts
 * messages.
 */
package com.prisarel.chat;

public interface ChatReceiver extends ChatElement {
    String getName();

    default LegacyChatMode getReceiverType() {
        // Only LegacyChatPlayer instances count as PLAYER; any other implementation is reported as
        // CONSOLE.
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }

    boolean checkPermission(String permission);

    void sendMessage(String message);
}
