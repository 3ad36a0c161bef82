package com.prisarel.chat;

/**
 * Registers this object against the plugin instance given.
 */
public interface Registrar {

    <T> void register(T plugin);
}
