package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class WideStringDecoder {

    private WideStringDecoder() {
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWideAlt(String text, byte key, int hash) {
        return text;
    }
}
