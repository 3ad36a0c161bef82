package com.prisarel.chat;

public interface Registrable {

    <T> void register(T target);

}
