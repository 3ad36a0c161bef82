package com.prisarel.chat;

public interface TypedEntity extends ObjectWrapper {
   String getName();

   default LegacyChatMode getType() {
      // Only LegacyChatPlayer instances report MESSAGE; every other implementation reports OTHER.
      return this instanceof LegacyChatPlayer?LegacyChatMode.PLAYER:LegacyChatMode.CONSOLE;
   }
}
