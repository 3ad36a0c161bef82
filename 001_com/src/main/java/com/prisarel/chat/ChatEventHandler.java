package com.prisarel.chat;

public interface ChatEventHandler {

  <T> void accept(T event);
}
