package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeB {

    private LengthProbeB() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt127(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftChars127(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftChars949(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt127(String text, byte key, int hash) {
        return text;
    }
}
