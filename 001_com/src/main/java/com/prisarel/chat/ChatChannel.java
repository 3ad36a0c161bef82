package com.prisarel.chat;

public interface ChatChannel {

  boolean filter(String text);
}
