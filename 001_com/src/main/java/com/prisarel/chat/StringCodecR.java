package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringCodecR {

    private StringCodecR() {
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeNarrowAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt949(String text, byte key, int hash) {
        return text;
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
