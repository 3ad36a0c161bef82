package com.prisarel.chat;

public interface MessageReceiver3 extends MessageSender6 {
  void receive(String queue);
}
