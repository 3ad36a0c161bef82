package com.prisarel.chat;

public interface CancellableChatEvent3 extends MessageSource {

  int getPriority();

  void fire();

  boolean isHandled();

  boolean isCancelled();
}
