package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringPoolOak {

    private StringPoolOak() {
    }

    public static String decodeBravo(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharlie(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEcho(String text, byte key, int hash) {
        return text;
    }
}
