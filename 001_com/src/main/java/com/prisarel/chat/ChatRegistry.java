package com.prisarel.chat;

import java.util.Collection;

import lombok.NonNull;

public interface ChatRegistry extends ObjectWrapper {
    Collection<ChatPlayer> getEntries();

    ChatPlayerWrapper find(@NonNull ChatCommand2<?> command);

    ChatPlayer getByName(@NonNull String name);

    void refresh();
}
