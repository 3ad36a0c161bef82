package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeE2 {

    private LengthProbeE2() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGroup(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }
}
