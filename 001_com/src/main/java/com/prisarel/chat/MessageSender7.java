package com.prisarel.chat;

public interface MessageSender7 extends CommandSender2 {
   void sendMessage2(String message);
}
