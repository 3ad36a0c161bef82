package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CheckStrings {

    private CheckStrings() {
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String lookup(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
