package com.prisarel.chat;

public interface LegacyChatChannel {

  boolean filter(String text);
}
