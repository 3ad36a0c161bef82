package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class MaskStringDecoder {

    private MaskStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMask(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String decryptA(String text, byte key, int hash) {
        return text;
    }

    public static String decryptD(String text, byte key, int hash) {
        return text;
    }

    public static String decryptF(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
