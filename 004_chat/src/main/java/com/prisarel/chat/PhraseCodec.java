package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PhraseCodec {

    private PhraseCodec() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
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

    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWrapped(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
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

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
