package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EncodedTextStore {

    private EncodedTextStore() {
    }

    public static String get(String text, byte key, int hash) {
        return text;
    }

    public static String obtain(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }
}
