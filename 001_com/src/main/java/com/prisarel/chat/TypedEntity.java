package com.prisarel.chat;

public interface TypedEntity extends ObjectWrapper {
   String getName();

   default ChatMode getType() {
      // Only ChatMessage instances report MESSAGE; every other implementation reports OTHER.
      return this instanceof ChatMessage?ChatMode.MESSAGE:ChatMode.OTHER;
   }
}
