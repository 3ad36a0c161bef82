package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder31 {

    private StringDecoder31() {
    }

    public static String decode1212(String text, byte key, int hash) {
        return text;
    }

    public static String decode949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }
}
