package com.prisarel.chat;

public interface MessageFilter {
    boolean filter(String message);
}
