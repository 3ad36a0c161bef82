package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ShiftStringDecoder {

    private ShiftStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftMid(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
