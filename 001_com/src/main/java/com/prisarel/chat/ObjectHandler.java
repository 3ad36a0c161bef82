package com.prisarel.chat;

public interface ObjectHandler {

    <T> void accept(T object);
}
