package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ShiftDecoder {

    private ShiftDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodeReversed(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRotated(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String reverse(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
