package com.prisarel.chat;

public interface NameListProvider extends BaseChatComponent {

    String[] getNames();
}
