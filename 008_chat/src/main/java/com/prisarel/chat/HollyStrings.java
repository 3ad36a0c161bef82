package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class HollyStrings {

    private HollyStrings() {
    }

    public static String decodeAlpha(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBravo(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharlie(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFoxtrot(String text, byte key, int hash) {
        return text;
    }

    public static String fifthPart(String text, byte key, int hash) {
        return text;
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String thirdPart(String text, byte key, int hash) {
        return text;
    }
}
