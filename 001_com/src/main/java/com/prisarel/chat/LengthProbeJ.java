package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeJ {

    private LengthProbeJ() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCheck(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDefault(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelimiter(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGroup(String text, byte key, int hash) {
        return text;
    }

    public static String decodeJ1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeJ949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeProbe(String text, byte key, int hash) {
        return text;
    }

    public static String decodeProbeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String probeA(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftBy127(String text, byte key, int hash) {
        return text;
    }
}
