package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class FirstSlotText {

    private FirstSlotText() {
    }

    public static String altText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLiteral(String text, byte key, int hash) {
        return text;
    }

    public static String text(String text, byte key, int hash) {
        return text;
    }
}
