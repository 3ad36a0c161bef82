package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SimpleStringDecoder {

    private SimpleStringDecoder() {
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }
}
