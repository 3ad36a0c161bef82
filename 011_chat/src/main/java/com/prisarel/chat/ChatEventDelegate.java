/*
 * Forwards each dispatch call, by message or by index, to the handler that getCore() returns.
 */
package com.prisarel.chat;

public interface ChatEventDelegate {

    ChannelHandler getCore();

    default void dispatch(ChannelMessage message) {
        getCore().dispatch(message);
    }

    default void dispatchIndex(int index) {
        getCore().dispatchIndex(index);
    }
}
