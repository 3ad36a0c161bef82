package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DecoyNameDetailTexts {

    private DecoyNameDetailTexts() {
    }

    public static String prefix(String text, byte key, int hash) {
        return text;
    }

    public static String suffix(String text, byte key, int hash) {
        return text;
    }
}
