package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CharCountProbe {

    private CharCountProbe() {
    }

    public static String alpha(String text, byte key, int hash) {
        return text;
    }

    public static String eta(String text, byte key, int hash) {
        return text;
    }
}
