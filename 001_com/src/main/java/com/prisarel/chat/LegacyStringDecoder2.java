package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LegacyStringDecoder2 {

    private LegacyStringDecoder2() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytes(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }
}
