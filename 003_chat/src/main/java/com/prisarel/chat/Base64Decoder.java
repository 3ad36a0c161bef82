package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decryptE(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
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

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String untangle(String text, byte key, int hash) {
        return text;
    }
}
