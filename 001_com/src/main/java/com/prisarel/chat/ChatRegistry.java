/*
 * Lookup contract over chat players: list all entries, find one by command, fetch one by name, and
 * refresh.
 */
package com.prisarel.chat;

import java.util.Collection;

import lombok.NonNull;

public interface ChatRegistry extends ObjectWrapper {
    Collection<LegacyChatPlayer> getEntries();

    ChatPlayerWrapper find(@NonNull LegacyChatCommand2<?> command);

    LegacyChatPlayer getByName(@NonNull String name);

    void refresh();
}
