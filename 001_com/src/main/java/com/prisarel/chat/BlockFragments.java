package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BlockFragments {

    private BlockFragments() {
    }

    public static String payload(String text, byte key, int hash) {
        return text;
    }

    public static String seed(String text, byte key, int hash) {
        return text;
    }
}
