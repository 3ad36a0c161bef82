package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeD2 {

    private LengthProbeD2() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDefault(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt949(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
