package com.prisarel.chat;

public interface ChatModule extends ValueSupplier {

    void reload();

    String getName();

    boolean isEnabled();
}
