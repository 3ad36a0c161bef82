package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ElmStrings {

    private ElmStrings() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBravo(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharlie(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fifthPart(String text, byte key, int hash) {
        return text;
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String fourthPart(String text, byte key, int hash) {
        return text;
    }

    public static String secondPart(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
