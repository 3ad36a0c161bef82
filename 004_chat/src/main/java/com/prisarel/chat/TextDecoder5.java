package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TextDecoder5 {

    private TextDecoder5() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
