package com.prisarel.chat;

public interface LegacyCommandAliasProvider extends TagReplacerBase {

    String[] getAliases();
}
