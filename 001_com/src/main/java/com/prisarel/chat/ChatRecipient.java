package com.prisarel.chat;

/**
 * Represents a receiver.
 */
public interface ChatRecipient extends MessageSource {

    /**
     * Gets the name of this receiver.
     *
     * @return Name of this receiver.
     */
    String getName();

    /**
     * Checks if this receiver has the specified permission.
     *
     * @param permission Permission to query.
     * @return {@code true} if this receiver has the permission, {@code false}
     * otherwise.
     */
    boolean hasPermission(String permission);

    void sendMessage(String message);

    /**
     * Anything that is not a ChatPlayer is reported as CONSOLE.
     */
    default ChatMode getSenderType() {
        return this instanceof ChatPlayer ? ChatMode.PLAYER : ChatMode.CONSOLE;
    }

}
