package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ErrorMessageDecoderTwo {

    private ErrorMessageDecoderTwo() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String decodePart(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decodeZeta(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
