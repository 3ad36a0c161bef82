package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AsciiTextDecoder {

    private AsciiTextDecoder() {
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }
}
