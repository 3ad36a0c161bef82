package com.prisarel.chat;

public interface StringSource extends PlayerMessageFormatter {

    String[] getStrings();
}
