package com.prisarel.chat;

public interface NameListProvider extends LegacyNameable {

    String[] getNames();
}
