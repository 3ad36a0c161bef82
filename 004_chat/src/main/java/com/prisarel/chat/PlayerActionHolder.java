/*
 * Chooses one shared MessageSender at class load: an ActionBarSender, or a no-op when its
 * construction throws reflectively.
 */
package com.prisarel.chat;

public class PlayerActionHolder {
    private static MessageSender handler;

    static {
        try {
            handler = new ActionBarSender();
        } catch (ReflectiveOperationException ignored) {
        }

        // The fallback ignores player and message, so getHandler never returns null.
        if (handler == null) {
            handler = (player, message) -> {
            };
        }
    }

    static MessageSender getHandler() {
        return handler;
    }
}
