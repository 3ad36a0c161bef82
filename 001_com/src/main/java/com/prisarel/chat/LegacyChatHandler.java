package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface LegacyChatHandler extends ObjectWrapper {
   /**
    * The name must not be null.
    */
   LegacyChatPlayer findOption(@NonNull String name);

   /**
    * The command must not be null.
    */
   ChatPlayerWrapper findEntry(@NonNull LegacyChatCommand2<?> command);

   ChatMessageSink getSettings();

   Logger getLogger();
}
