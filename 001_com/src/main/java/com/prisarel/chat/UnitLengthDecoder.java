package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class UnitLengthDecoder {

    private UnitLengthDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnit(String text, byte key, int hash) {
        return text;
    }
}
