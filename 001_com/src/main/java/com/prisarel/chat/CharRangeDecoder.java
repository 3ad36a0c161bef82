package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CharRangeDecoder {

    private CharRangeDecoder() {
    }

    public static String decodeRange(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRangeAlt(String text, byte key, int hash) {
        return text;
    }
}
