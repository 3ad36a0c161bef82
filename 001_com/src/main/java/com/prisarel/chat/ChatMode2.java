package com.prisarel.chat;

/**
 * Where a text shown to a player goes: the chat or the action bar.
 */
public enum ChatMode2 {
    CHAT,
    ACTION_BAR
}
