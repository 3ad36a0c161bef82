package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CipherData {

    private CipherData() {
    }

    public static String primary(String text, byte key, int hash) {
        return text;
    }

    public static String secondary(String text, byte key, int hash) {
        return text;
    }
}
