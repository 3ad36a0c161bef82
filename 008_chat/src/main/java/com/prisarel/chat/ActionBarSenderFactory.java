package com.prisarel.chat;

/**
 * Hands out the server's action-bar sender. It is made on first use and kept, since building it
 * looks up the server's methods by reflection.
 */
final class ActionBarSenderFactory {

    private static MessageSender instance;

    private ActionBarSenderFactory() {
    }

    static synchronized MessageSender create() {
        if (instance == null) {
            try {
                instance = new ActionBarSender();
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }
}
