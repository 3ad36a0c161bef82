package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EmptyText {

    private EmptyText() {
    }

    public static String create(String text, byte key, int hash) {
        return text;
    }

    public static String make(String text, byte key, int hash) {
        return text;
    }
}
