package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BootstrapErrorText {

    private BootstrapErrorText() {
    }

    public static String alternateCraftKey(String text, byte key, int hash) {
        return text;
    }

    public static String alternateDiscarded(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String linkFailure(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String restoreText(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String translate(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
