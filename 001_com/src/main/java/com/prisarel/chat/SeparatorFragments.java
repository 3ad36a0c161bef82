package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SeparatorFragments {

    private SeparatorFragments() {
    }

    public static String separator(String text, byte key, int hash) {
        return text;
    }
}
