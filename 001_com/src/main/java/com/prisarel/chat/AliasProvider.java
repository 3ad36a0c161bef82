package com.prisarel.chat;

public interface AliasProvider extends TagReplacerBase {

    String[] getAliases();
}
