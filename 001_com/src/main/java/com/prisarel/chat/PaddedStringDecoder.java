package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PaddedStringDecoder {

    private PaddedStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFull(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeZeta(String text, byte key, int hash) {
        return text;
    }
}
