package com.prisarel.chat;

public class MessengerProvider {

    private static ChatEventListener instance;

    static {
        try {
            instance = new PlayerTitleSender();
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            if (instance == null) {
                instance = new TitleSender();
            }
        } catch (ReflectiveOperationException ignored) {
        }

        if (instance == null) {
            instance = new PlayerChatListener();
        }
    }

    static ChatEventListener getInstance() {
        return instance;
    }
}
