package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface PluginWrapper extends ObjectWrapper {

    ChatPlayerWrapper createHandler(@NonNull ChatCommand2<?> sink);

    ChatMessageSink getConfig();

    ChatPlayer find(@NonNull Object source);

    void reload();

    ChatPlayer getSection(@NonNull String key);

    Logger getLogger();

}
