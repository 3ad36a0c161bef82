package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ConstantStringDecoder {

    private ConstantStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars949First(String text, byte key, int hash) {
        return text;
    }

    public static String decodeVariant(String text, byte key, int hash) {
        return text;
    }
}
