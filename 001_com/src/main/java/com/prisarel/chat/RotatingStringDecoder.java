package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class RotatingStringDecoder {

    private RotatingStringDecoder() {
    }

    public static String rotate(String text, byte key, int hash) {
        return text;
    }
}
