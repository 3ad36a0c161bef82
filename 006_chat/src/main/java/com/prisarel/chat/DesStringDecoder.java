package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DesStringDecoder {

    private DesStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeC(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String recover(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
