package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatService3 extends ObjectWrapper {
    Logger getLogger();

    ChatPlayerWrapper adapt(@NonNull LegacyChatCommand2<?> command);

    LegacyChatPlayer findChannelByName(@NonNull String name);

    LegacyChatPlayer findChannel(@NonNull Object input);

    ChatMessageSink getSink();
}
