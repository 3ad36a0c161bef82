package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringTableJ {

    private StringTableJ() {
    }

    public static String alpha(String text, byte key, int hash) {
        return text;
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlpha(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeZeta(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
        return text;
    }

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String gamma(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshuffle(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }
}
