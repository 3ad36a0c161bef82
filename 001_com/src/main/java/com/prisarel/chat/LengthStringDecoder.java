package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthStringDecoder {

    private LengthStringDecoder() {
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }
}
