package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;

import lombok.NonNull;

/**
 * Chat service contract, also a MessageSource, for player lookup, channels and logging.
 */
public interface ChatService4 extends MessageSource {
   void reload();

   ChatPlayer getPlayer(@NonNull Object source);

   Collection<ChatPlayer> getPlayers();

   ChatPlayerWrapper findChannel(@NonNull ChatCommandBase<?> command);

   Logger getLogger();
}
