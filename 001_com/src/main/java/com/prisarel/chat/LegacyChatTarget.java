package com.prisarel.chat;

public interface LegacyChatTarget extends ObjectWrapper {

  String getName();

  boolean canReceive(String name);

  void sendMessage(String message);

  default LegacyChatMode getTargetType() { return (this instanceof LegacyChatPlayer) ? LegacyChatMode.PLAYER : LegacyChatMode.CONSOLE; }

}
