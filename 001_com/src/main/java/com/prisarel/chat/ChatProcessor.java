/*
 * Wrapper contract: list LegacyChatPlayer entries, find one by a non-null key, get a
 * ChatMessageSink, and refresh.
 */
package com.prisarel.chat;

import java.util.Collection;

import lombok.NonNull;

public interface ChatProcessor extends ObjectWrapper {
    Collection<LegacyChatPlayer> getMessages();

    LegacyChatPlayer findMessage(@NonNull Object key);

    ChatMessageSink getSettings();

    void refresh();
}
