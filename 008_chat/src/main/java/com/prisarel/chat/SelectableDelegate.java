package com.prisarel.chat;

public interface SelectableDelegate {

    /**
     * Both default methods go through target() on every call, so the target can change between
     * calls.
     */
    ChatComponent target();

    default void selectIndex(int index) {
        target().setRetryDelay(index);
    }

    default void select(AbstractChatCommand cmd) {
        target().attachHandler(cmd);
    }
}
