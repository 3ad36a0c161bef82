/*
 * Lets an implementer supply a ChatLoader and forwards channel messages and index updates to it.
 */
package com.prisarel.chat;

public interface ChatSink {
    ChatLoader getDelegate();

    default void delegateMessage(ChatChannel channel) {
        getDelegate().delegateMessage(channel);
    }

    default void delegateIndex(int index) {
        getDelegate().setIndex(index);
    }
}
