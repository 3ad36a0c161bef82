package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ShiftTextDecoder {

    private ShiftTextDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCjk(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift(String text, byte key, int hash) {
        return text;
    }
}
