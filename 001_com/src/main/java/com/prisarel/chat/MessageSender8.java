package com.prisarel.chat;

public interface MessageSender8 extends MessageSource {
   void sendMessage(String message);

   /**
    * ChatPlayer implementations report PLAYER, and every other sender reports CONSOLE.
    */
   default ChatMode getSenderType() {
      ChatMode mode;
      if (this instanceof ChatPlayer) {
         mode = ChatMode.PLAYER;
         "".length();
         if ((154 + 23 - 146 + 132 ^ 37 + 66 - -32 + 31) == 0) {
            return null;
         }
      } else {
         mode = ChatMode.CONSOLE;
      }

      return mode;
   }

   /**
    * Implementers must also be CommandSender2 or the cast throws. The first message goes out
    * first, then the rest in array order.
    */
   default void sendMessages(String message, String... moreMessages) {
      ((CommandSender2)this).sendMessage(message);
      String[] messages = moreMessages;
      int count = messages.length;
      int index = (101 + 89 - 126 + 118 ^ 135 + 34 - 138 + 120) & (0x23 ^ 0x28 ^ (0x6b ^ 0x41) ^ -StringShiftDecoder.decodeShift949("\u03d5", (byte)8, 69).length());
      while (index < count) {
         ((CommandSender2)this).sendMessage(messages[index]);
         index++;
         "".length();
         if (-CharLengthHelper.unshiftCharsAlt127("\u009f\u00a0", (byte)8, 65).length() > 0) {
            return;
         }
      }
   }
}
