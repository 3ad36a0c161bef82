package com.prisarel.chat;

public interface NamedEntity3 {
    String getName();
}
