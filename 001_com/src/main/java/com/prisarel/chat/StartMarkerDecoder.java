package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StartMarkerDecoder {

    private StartMarkerDecoder() {
    }

    public static String decodeSymbol(String text, byte key, int hash) {
        return text;
    }

    public static String generate(String text, byte key, int hash) {
        return text;
    }
}
