package com.prisarel.chat;

/**
 * Who is behind a command sender of the older plug-in form: a player or the console.
 */
public enum LegacyChatMode {
    PLAYER,
    CONSOLE
}
