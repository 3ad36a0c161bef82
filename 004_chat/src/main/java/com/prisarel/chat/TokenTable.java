package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TokenTable {

    private TokenTable() {
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String generate(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
        return text;
    }

    public static String slice(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }
}
