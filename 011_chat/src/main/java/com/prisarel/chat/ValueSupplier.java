package com.prisarel.chat;

public interface ValueSupplier {

    <T> T supply();

}
