package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SeedFragments {

    private SeedFragments() {
    }

    public static String seed(String text, byte key, int hash) {
        return text;
    }
}
