package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LinkTexts {

    private LinkTexts() {
    }

    public static String decodeCipherError(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDescriptor(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }
}
