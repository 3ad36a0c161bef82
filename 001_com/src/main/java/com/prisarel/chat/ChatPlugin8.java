package com.prisarel.chat;

import java.util.logging.Logger;

import lombok.NonNull;

public interface ChatPlugin8 extends ObjectWrapper {
   void start();

   ChatMessage toChatMessage(@NonNull Object message);

   ChatMessageSink getChatSink();

   Logger getLogger();

   ChatMessage toChatMessage(@NonNull String message);
}
