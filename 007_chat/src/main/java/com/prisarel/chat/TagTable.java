package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TagTable {

    private TagTable() {
    }

    public static String portion(String text, byte key, int hash) {
        return text;
    }

    public static String section(String text, byte key, int hash) {
        return text;
    }
}
