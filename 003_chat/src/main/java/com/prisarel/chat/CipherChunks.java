package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CipherChunks {

    private CipherChunks() {
    }

    public static String unrotate(String text, byte key, int hash) {
        return text;
    }

    public static String unswap(String text, byte key, int hash) {
        return text;
    }
}
