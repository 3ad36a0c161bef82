package com.prisarel.chat;

public interface MessageSender7 extends LegacyCommandSender2 {
   void sendMessage2(String message);
}
