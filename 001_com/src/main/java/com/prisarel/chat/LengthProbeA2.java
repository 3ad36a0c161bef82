package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeA2 {

    private LengthProbeA2() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949Alt(String text, byte key, int hash) {
        return text;
    }
}
