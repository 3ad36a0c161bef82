/*
 * Holds content text and a priority, both fixed at construction, plus a package-visible index that
 * starts at a class-wide default and can be changed by same-package code.
 */
package com.prisarel.chat;

import lombok.Getter;

/**
 * Holds a text with a priority and a mutable index.
 */
public class MessageEntry {

    private static int defaultIndex;

    static {
        MessageEntry.defaultIndex = (~0 & (-1 << -93 | -1 >>> 93));
    }

    int index;
    @Getter
    final int priority;
    @Getter
    final String content;

    public MessageEntry(String content, int priority) {
        this.index = MessageEntry.defaultIndex;
        this.content = content;
        this.priority = priority;
    }

    public int getIndex() {
        return index;
    }

}
