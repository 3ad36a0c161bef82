package com.prisarel.chat;

public interface LegacyMessageFilter2 {

    boolean filter(String message);
}
