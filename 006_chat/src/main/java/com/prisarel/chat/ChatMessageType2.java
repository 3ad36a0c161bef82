package com.prisarel.chat;

/**
 * The kinds of '&amp;' code {@link MessageFilter2} lets a player use, each under its own permission:
 * {@link #firstCode} the colours (0-9, a-f), {@link #secondCode} the formats (l, m, n, o) and reset
 * (r), {@link #thirdCode} the obfuscated text (k). No folder held it; written from its caller.
 */
public enum ChatMessageType2 {
    firstCode("0123456789abcdef"),
    secondCode("lmnor"),
    thirdCode("k");

    private final String codes;

    ChatMessageType2(String codes) {
        this.codes = codes;
    }

    /** The kind of the code character (either case), or null when it is none. */
    public static ChatMessageType2 fromChar(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatMessageType2 type : values()) {
            if (type.codes.indexOf(lower) >= 0) {
                return type;
            }
        }
        return null;
    }
}
