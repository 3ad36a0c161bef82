package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LegacyStringSource {

    private LegacyStringSource() {
    }

    public static String combine(String text, byte key, int hash) {
        return text;
    }

    public static String format(String text, byte key, int hash) {
        return text;
    }

    public static String generate(String text, byte key, int hash) {
        return text;
    }
}
