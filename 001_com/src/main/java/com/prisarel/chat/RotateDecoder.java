package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class RotateDecoder {

    private RotateDecoder() {
    }

    public static String decodeReversed(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRotated(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }
}
