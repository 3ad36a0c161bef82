package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DecoderText {

    private DecoderText() {
    }

    public static String message(String text, byte key, int hash) {
        return text;
    }

    public static String text(String text, byte key, int hash) {
        return text;
    }
}
