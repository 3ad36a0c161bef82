package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SeparatorText {

    private SeparatorText() {
    }

    public static String create(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String separator(String text, byte key, int hash) {
        return text;
    }

    public static String serverKey(String text, byte key, int hash) {
        return text;
    }
}
