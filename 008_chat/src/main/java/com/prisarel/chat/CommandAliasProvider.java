package com.prisarel.chat;

/**
 * Aliases are returned as an array; callers should not rely on any order beyond what
 * implementations give.
 */
public interface CommandAliasProvider extends ChatFormatter {

    /**
     * Returns represented command aliases.
     * @return represented command aliases
     */
    String[] getAliases();
}
