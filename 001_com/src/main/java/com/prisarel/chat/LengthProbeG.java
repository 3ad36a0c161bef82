package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeG {

    private LengthProbeG() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLiteral(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftMinus127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftMinus949(String text, byte key, int hash) {
        return text;
    }
}
