package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SharedText {

    private SharedText() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
        return text;
    }

    public static String encodedPattern(String text, byte key, int hash) {
        return text;
    }

    public static String linkSeparator(String text, byte key, int hash) {
        return text;
    }
}
