package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteStringDecoderB {

    private ByteStringDecoderB() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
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

    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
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

    public static String A(String text, byte key, int hash) {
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
