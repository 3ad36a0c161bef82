package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class GroveText {

    private GroveText() {
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String slice(String text, byte key, int hash) {
        return text;
    }
}
