package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringCodecL {

    private StringCodecL() {
    }

    public static String shiftBackAlt949(String text, byte key, int hash) {
        return text;
    }

    public static String shiftBackLarge(String text, byte key, int hash) {
        return text;
    }

    public static String shiftBackLargeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String shiftBackSmall(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }
}
