package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringManifest {

    private StringManifest() {
    }

    public static String firstChunk(String text, byte key, int hash) {
        return text;
    }
}
