package com.prisarel.chat;

public interface AliasProvider2 extends BaseChatComponent {

  String[] getAliases();
}
