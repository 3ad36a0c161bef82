package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeB(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMasked(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String rotate(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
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
