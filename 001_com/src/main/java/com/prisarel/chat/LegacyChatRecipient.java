package com.prisarel.chat;

/**
 * Represents a receiver.
 */
public interface LegacyChatRecipient extends ObjectWrapper {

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
     * Anything that is not a LegacyChatPlayer is reported as CONSOLE.
     */
    default LegacyChatMode getSenderType() {
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }

}
