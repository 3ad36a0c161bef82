/*
 * Declares chat plugin startup, logging, a message sink, and two toChatMessage overloads that both
 * return LegacyChatPlayer.
 */
package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatPlugin8 extends ObjectWrapper {
   void start();

   LegacyChatPlayer toChatMessage(@NonNull Object message);

   ChatMessageSink getChatSink();

   Logger getLogger();

   LegacyChatPlayer toChatMessage(@NonNull String message);
}
