package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatService3 extends ObjectWrapper {
    Logger getLogger();

    ChatPlayerWrapper adapt(@NonNull ChatCommand2<?> command);

    ChatMessage findChannelByName(@NonNull String name);

    ChatMessage findChannel(@NonNull Object input);

    ChatMessageSink getSink();
}
