package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class KeyFragments {

    private KeyFragments() {
    }

    public static String extraSeed(String text, byte key, int hash) {
        return text;
    }

    public static String seed(String text, byte key, int hash) {
        return text;
    }
}
