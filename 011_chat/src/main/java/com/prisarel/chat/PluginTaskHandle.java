package com.prisarel.chat;

public interface PluginTaskHandle extends ValueSupplier {

    void reload();

    String getName();

    boolean isEnabled();
}
