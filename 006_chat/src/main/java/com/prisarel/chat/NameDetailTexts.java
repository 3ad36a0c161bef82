package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class NameDetailTexts {

    private NameDetailTexts() {
    }

    public static String separator(String text, byte key, int hash) {
        return text;
    }

    public static String suffix(String text, byte key, int hash) {
        return text;
    }
}
