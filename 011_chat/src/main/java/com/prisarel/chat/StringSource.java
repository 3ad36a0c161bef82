package com.prisarel.chat;

public interface StringSource extends ReplacementEntry {
    String[] getStrings();
}
