package com.prisarel.chat;

public interface CommandAliasProvider extends TagReplacerBase {

    String[] getAliases();
}
