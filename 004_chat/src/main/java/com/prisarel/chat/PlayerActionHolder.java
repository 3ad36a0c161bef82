package com.prisarel.chat;

public class PlayerActionHolder {
    private static PlayerMessenger handler;

    static {
        try {
            handler = new ActionBarSender();
        } catch (ReflectiveOperationException ignored) {
        }

        if (handler == null) {
            handler = (player, message) -> {
            };
        }
    }

    static PlayerMessenger getHandler() {
        return handler;
    }
}
