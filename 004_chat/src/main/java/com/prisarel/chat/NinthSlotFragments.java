package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class NinthSlotFragments {

    private NinthSlotFragments() {
    }

    public static String decodeChunk(String text, byte key, int hash) {
        return text;
    }

    public static String decodePart(String text, byte key, int hash) {
        return text;
    }
}
