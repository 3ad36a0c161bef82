package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LindenStrings {

    private LindenStrings() {
    }

    public static String decodeDelta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFoxtrot(String text, byte key, int hash) {
        return text;
    }

    public static String secondPart(String text, byte key, int hash) {
        return text;
    }
}
