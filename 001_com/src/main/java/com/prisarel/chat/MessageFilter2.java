package com.prisarel.chat;

public interface MessageFilter2 {

    boolean filter(String message);
}
