package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String cipherFailure(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEpsilon(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMessage(String text, byte key, int hash) {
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

    public static String decryptA(String text, byte key, int hash) {
        return text;
    }

    public static String decryptC(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
        return text;
    }

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String linkFailure(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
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

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }
}
