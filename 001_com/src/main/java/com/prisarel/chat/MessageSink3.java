package com.prisarel.chat;

import lombok.NonNull;

/**
 * A message source that can also flush, dispatch commands, look up players and create sinks.
 */
public interface MessageSink3 extends MessageSource {
   void flush();

   ChatPlayerWrapper dispatch(@NonNull ChatCommand2<?> command);

   ChatPlayer lookup(@NonNull String name);

   ChatMessageSink create();
}
