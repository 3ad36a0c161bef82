package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BeechStrings {

    private BeechStrings() {
    }

    public static String decodeAlpha(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEcho(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String sixthPart(String text, byte key, int hash) {
        return text;
    }

    public static String thirdPart(String text, byte key, int hash) {
        return text;
    }
}
