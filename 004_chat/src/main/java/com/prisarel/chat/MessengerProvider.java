package com.prisarel.chat;

public class MessengerProvider {

    private static PlayerNotifier instance;

    static {
        try {
            instance = new ModernPlayerNotifier();
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            if (instance == null) {
                instance = new LegacyPlayerNotifier();
            }
        } catch (ReflectiveOperationException ignored) {
        }

        if (instance == null) {
            instance = new NoOpPlayerListener();
        }
    }

    static PlayerNotifier getInstance() {
        return instance;
    }
}
