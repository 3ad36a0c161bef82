package com.prisarel.chat;

public interface Named11 {
    String getName();
}
