/*
 * Default methods pass channel and message sends straight to the PluginCore that each implementer
 * returns from getCore.
 */
package com.prisarel.chat;

public interface MessageSenderDelegate {

    default void sendToChannel(int channel) {
        getCore().sendToChannel(channel);
    }

    default void sendMessage(ChatMessageWrapper document) {
        getCore().sendMessage(document);
    }

    PluginCore getCore();
}
