package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatPlugin2 extends ObjectWrapper {

    Logger getLogger();

    ChatMessage lookup(@NonNull String name);

    ChatMessage lookup(@NonNull Object object);

    ChatMessageSink getServer();
}
