package com.prisarel.chat;

public interface ChatPlayerWrapper {

    void enable();

    void disable();

}
