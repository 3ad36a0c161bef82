package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatService extends ObjectWrapper {

    ChatMessageSink getSettings();

    LegacyChatPlayer getUser(@NonNull Object channel);

    LegacyChatPlayer getUserByName(@NonNull String name);

    Collection<LegacyChatPlayer> getOnlinePlayers();

    Logger getLogger();
}
