package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TypeLabelText {

    private TypeLabelText() {
    }

    public static String decryptText(String text, byte key, int hash) {
        return text;
    }

    public static String restoreText(String text, byte key, int hash) {
        return text;
    }

    public static String unscrambleText(String text, byte key, int hash) {
        return text;
    }
}
