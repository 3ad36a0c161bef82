package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SlotThirteenStrings {

    private SlotThirteenStrings() {
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String recover(String text, byte key, int hash) {
        return text;
    }
}
