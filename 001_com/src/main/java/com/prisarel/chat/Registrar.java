package com.prisarel.chat;

public interface Registrar {
    <T> void register(T owner);
}
