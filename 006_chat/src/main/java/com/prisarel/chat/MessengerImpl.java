package com.prisarel.chat;

/**
 * Picks the title sender {@link ChatEventListener#getInstance()} hands out: the server's own title
 * API ({@link PlayerTitleSender}), else the packet-based {@link TitleSender}, else
 * {@link PlayerChatListener}, which sends nothing. Each sender's constructor throws when the server
 * lacks what it needs. No folder held this class; written from its caller.
 */
final class MessengerImpl {

    private static ChatEventListener instance;

    private MessengerImpl() {
    }

    static synchronized ChatEventListener getInstance() {
        if (instance == null) {
            try {
                instance = new PlayerTitleSender();
            } catch (NoSuchMethodException | RuntimeException e) {
                try {
                    instance = new TitleSender();
                } catch (NoSuchMethodException | RuntimeException e2) {
                    instance = new PlayerChatListener();
                }
            }
        }
        return instance;
    }
}
