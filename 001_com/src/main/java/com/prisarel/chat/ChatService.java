package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatService extends ObjectWrapper {

    ChatMessageSink getSettings();

    ChatMessage getUser(@NonNull Object channel);

    ChatMessage getUserByName(@NonNull String name);

    Collection<ChatMessage> getOnlinePlayers();

    Logger getLogger();
}
