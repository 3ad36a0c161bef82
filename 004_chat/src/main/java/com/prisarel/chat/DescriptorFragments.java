package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DescriptorFragments {

    private DescriptorFragments() {
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFragment(String text, byte key, int hash) {
        return text;
    }
}
