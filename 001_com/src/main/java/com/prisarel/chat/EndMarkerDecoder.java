package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EndMarkerDecoder {

    private EndMarkerDecoder() {
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSymbol(String text, byte key, int hash) {
        return text;
    }
}
