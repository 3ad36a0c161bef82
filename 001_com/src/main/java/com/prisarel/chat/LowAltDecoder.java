package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LowAltDecoder {

    private LowAltDecoder() {
    }

    public static String decodeLowAlt(String text, byte key, int hash) {
        return text;
    }
}
