package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AltStringDecoder {

    private AltStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBack(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String shift(String text, byte key, int hash) {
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

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }
}
