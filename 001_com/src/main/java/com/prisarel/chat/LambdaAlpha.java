package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LambdaAlpha {

    private LambdaAlpha() {
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String get(String text, byte key, int hash) {
        return text;
    }

    public static String load(String text, byte key, int hash) {
        return text;
    }
}
