/*
 * Contract for a chat core that exposes a logger, players, lookup by name or by underlying object,
 * command wrapping and a message sink.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatCore extends ObjectWrapper {

    Logger getLogger();

    Collection<LegacyChatPlayer> getPlayers();

    LegacyChatPlayer getPlayer(@NonNull String name);

    ChatPlayerWrapper wrap(@NonNull LegacyChatCommand2<?> command);

    ChatMessageSink getSink();

    LegacyChatPlayer getPlayer(@NonNull Object instance);

}
