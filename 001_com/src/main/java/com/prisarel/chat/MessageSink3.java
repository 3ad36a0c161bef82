/*
 * Wrapped sink that flushes, dispatches commands, looks up players by name and creates sinks.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface MessageSink3 extends ObjectWrapper {
   void flush();

   ChatPlayerWrapper dispatch(@NonNull LegacyChatCommand2<?> command);

   LegacyChatPlayer lookup(@NonNull String name);

   ChatMessageSink create();
}
