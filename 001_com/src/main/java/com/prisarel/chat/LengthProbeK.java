package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeK {

    private LengthProbeK() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDefault(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFlag(String text, byte key, int hash) {
        return text;
    }

    public static String decodeG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLast(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSize(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
