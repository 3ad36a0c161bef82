package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ValueTable {

    private ValueTable() {
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }
}
