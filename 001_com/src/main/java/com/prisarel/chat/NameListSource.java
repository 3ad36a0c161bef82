package com.prisarel.chat;

public interface NameListSource extends BaseChatComponent {

    String[] getNames();

}
