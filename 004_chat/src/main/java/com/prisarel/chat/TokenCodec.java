package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TokenCodec {

    private TokenCodec() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeB(String text, byte key, int hash) {
        return text;
    }

    public static String decodeC(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWrapped(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String unshuffle(String text, byte key, int hash) {
        return text;
    }
}
