package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringRotator {

    private StringRotator() {
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeIndexed(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }

    public static String rotate(String text, byte key, int hash) {
        return text;
    }
}
