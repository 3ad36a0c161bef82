package com.prisarel.chat;

public interface LegacyChatEventHandler {

  <T> void accept(T event);
}
