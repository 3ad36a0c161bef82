package com.prisarel.chat;

/**
 * Marker type for chat modules that filter messages. It declares no members of its own.
 */
public interface MessageFilter extends ChatModule {

}
