package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EventStringDecoder {

    private EventStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLatin(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset(String text, byte key, int hash) {
        return text;
    }
}
