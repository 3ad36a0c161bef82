package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

// Field order defines the constructor parameter order: (subtitle, index, title)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class TextEntry {

    public final String subtitle;
    /**
     * All fields are final and set once by the constructor.
     */
    public final int index;
    public final String title;
}
