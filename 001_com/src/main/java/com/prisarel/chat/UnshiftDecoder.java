package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class UnshiftDecoder {

    private UnshiftDecoder() {
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftBy127(String text, byte key, int hash) {
        return text;
    }
}
