package com.prisarel.chat;

/**
 * Hands out the one {@link ChatHandler} of this server (ChatHandler.getInstance()): the title sender
 * over the Bukkit title API. No folder held it under this name; written from its caller.
 */
final class ChatHandlerImpl {

    private static ChatHandler instance;

    private ChatHandlerImpl() {
    }

    static synchronized ChatHandler getInstance() {
        if (instance == null) {
            try {
                instance = new TitleSender2();
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException("titles are not supported by this server", e);
            }
        }
        return instance;
    }
}
