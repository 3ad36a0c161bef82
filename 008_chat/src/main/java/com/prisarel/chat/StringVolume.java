package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringVolume {

    private StringVolume() {
    }

    public static String fifthChunk(String text, byte key, int hash) {
        return text;
    }

    public static String firstChunk(String text, byte key, int hash) {
        return text;
    }
}
