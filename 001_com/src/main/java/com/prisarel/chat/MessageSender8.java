package com.prisarel.chat;

public interface MessageSender8 extends ObjectWrapper {
   void sendMessage(String message);

   /**
    * LegacyChatPlayer implementations report PLAYER, and every other sender reports CONSOLE.
    */
   default LegacyChatMode getSenderType() {
      LegacyChatMode mode;
      if (this instanceof LegacyChatPlayer) {
         mode = LegacyChatMode.PLAYER;
         "".length();
         if ((154 + 23 - 146 + 132 ^ 37 + 66 - -32 + 31) == 0) {
            return null;
         }
      } else {
         mode = LegacyChatMode.CONSOLE;
      }

      return mode;
   }

   /**
    * Implementers must also be LegacyCommandSender2 or the cast throws. The first message goes out
    * first, then the rest in array order.
    */
   default void sendMessages(String message, String... moreMessages) {
      ((LegacyCommandSender2)this).sendMessage(message);
      String[] messages = moreMessages;
      int count = messages.length;
      int index = (101 + 89 - 126 + 118 ^ 135 + 34 - 138 + 120) & (0x23 ^ 0x28 ^ (0x6b ^ 0x41) ^ -StringShiftDecoder.decodeShift949("\u03d5", (byte)8, 69).length());
      while (index < count) {
         ((LegacyCommandSender2)this).sendMessage(messages[index]);
         index++;
         "".length();
         if (-CharLengthHelper.unshiftCharsAlt127("\u009f\u00a0", (byte)8, 65).length() > 0) {
            return;
         }
      }
   }
}
