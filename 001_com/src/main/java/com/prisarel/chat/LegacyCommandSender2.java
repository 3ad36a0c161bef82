package com.prisarel.chat;

public interface LegacyCommandSender2 extends ObjectWrapper {

    default LegacyChatMode getChatMode() {
        // Anything that is not a LegacyChatPlayer counts as console.
        return this instanceof LegacyChatPlayer ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE;
    }

    /**
     * The first message is always sent, then the rest in the order given; an empty varargs sends
     * only the first.
     */
    default void sendAllMessages(String message, String... messages) {
        sendMessage(message);
        for (String part : messages) {
            sendMessage(part);
        }
    }

    String getName();

    boolean accepts(String permission);

    void sendMessage(String message);

}
