package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ColumnText {

    private ColumnText() {
    }

    public static String repeat(String text, byte key, int hash) {
        return text;
    }
}
