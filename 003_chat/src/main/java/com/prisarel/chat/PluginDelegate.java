/*
 * Forwards handler and index changes to the ChatBootstrap that getPlugin returns.
 */
package com.prisarel.chat;

public interface PluginDelegate {

    ChatBootstrap getPlugin();

    default void setTarget(ChatHandler target) {
        getPlugin().setHandler(target);
    }

    default void setIndex(int index) {
        getPlugin().withIndex(index);
    }
}
