package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

/**
 * Service contract for reloading, resolving a LegacyChatPlayer from any source object, listing all
 * players, finding a command's channel, and logging.
 */
public interface ChatService4 extends ObjectWrapper {
   void reload();

   LegacyChatPlayer getPlayer(@NonNull Object source);

   Collection<LegacyChatPlayer> getPlayers();

   ChatPlayerWrapper findChannel(@NonNull LegacyChatCommand2<?> command);

   Logger getLogger();
}
