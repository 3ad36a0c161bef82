package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SixthSlotFragments {

    private SixthSlotFragments() {
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodePart(String text, byte key, int hash) {
        return text;
    }
}
