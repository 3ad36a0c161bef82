package com.prisarel.chat;

/**
 * Represents an entity that chat messages can be sent to.
 */
public interface MessageSender5 extends ObjectWrapper {

    /**
     * Checks if the entity has the given {@code permission}.
     *
     * @param permission the permission to check
     * @return {@code true} if the entity has the given {@code permission}, {@code false} otherwise
     */
    boolean checkPermission(String permission);

    /**
     * Sends the given {@code message} to the entity as chat message.
     *
     * @param message the message to send
     */
    void sendMessage(String message);

    /**
     * Sends the given {@code message} to the entity as chat message.
     * Each string represents one chat line.
     *
     * @param message  the first message to send
     * @param messages an array of additional messages to send
     */
    default void sendMessages(String message, String... messages) {
        sendMessage(message);
        // The first message is always sent before the extra ones, and an empty varargs array sends
        // only the first.
        for (String s : messages) {
            sendMessage(s);
        }
    }

    /**
     * Returns {@link LegacyChatMode#PUBLIC} for a {@link LegacyChatPlayer}, otherwise {@link LegacyChatMode#PRIVATE}.
     *
     * @return visibility {@link LegacyChatMode} for {@link MessageSender5}
     */
    default LegacyChatMode getVisibility() {
        // Visibility is decided by the runtime type alone: any sender that is also a LegacyChatPlayer
        // counts as public.
        return (this instanceof LegacyChatPlayer ?
                LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE);
    }
}
