package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface LegacyPluginWrapper extends ObjectWrapper {

    ChatPlayerWrapper createHandler(@NonNull LegacyChatCommand2<?> sink);

    ChatMessageSink getConfig();

    LegacyChatPlayer find(@NonNull Object source);

    void reload();

    LegacyChatPlayer getSection(@NonNull String key);

    Logger getLogger();

}
