package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DecoderSeven {

    private DecoderSeven() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBeta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEpsilon(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
