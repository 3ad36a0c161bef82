/*
 * Describes a named chat receiver that gets messages and answers permission checks; formatted
 * sends go through sendMessage.
 */
package com.prisarel.chat;

public interface ChatRecipient extends CommandSource2 {

    void sendMessage(String msg);

    String getName();

    default void sendFormatted(String format, Object... args) {
        sendMessage(String.format(format, args));
    }

    boolean hasPermission(String permission);

    default PermissionLevel getPermissionLevel() { return this instanceof ChatUser ? PermissionLevel.USER : PermissionLevel.OTHER; }

}
