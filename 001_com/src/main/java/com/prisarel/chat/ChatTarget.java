package com.prisarel.chat;

public interface ChatTarget extends ObjectWrapper {

  String getName();

  boolean canReceive(String name);

  void sendMessage(String message);

  default ChatMode getTargetType() { return (this instanceof ChatMessage) ? ChatMode.MESSAGE : ChatMode.GENERIC; }

}
