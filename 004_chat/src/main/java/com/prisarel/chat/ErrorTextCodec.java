package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ErrorTextCodec {

    private ErrorTextCodec() {
    }

    public static String cipherError(String text, byte key, int hash) {
        return text;
    }

    public static String linkError(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
