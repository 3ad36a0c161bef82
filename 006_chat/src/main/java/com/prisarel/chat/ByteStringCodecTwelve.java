package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteStringCodecTwelve {

    private ByteStringCodecTwelve() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeB(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBeta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeC(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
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

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }
}
