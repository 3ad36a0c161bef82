package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatHandler extends ObjectWrapper {
   /**
    * The name must not be null.
    */
   ChatMessage findOption(@NonNull String name);

   /**
    * The command must not be null.
    */
   ChatPlayerWrapper findEntry(@NonNull ChatCommand2<?> command);

   ChatMessageSink getSettings();

   Logger getLogger();
}
