package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PaddingHelperD {

    private PaddingHelperD() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCount(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCountAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDefault(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEnd(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTail(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTailHigh(String text, byte key, int hash) {
        return text;
    }

    public static String padF(String text, byte key, int hash) {
        return text;
    }
}
