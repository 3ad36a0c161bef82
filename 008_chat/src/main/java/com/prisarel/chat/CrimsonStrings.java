package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CrimsonStrings {

    private CrimsonStrings() {
    }

    public static String alpha(String text, byte key, int hash) {
        return text;
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
        return text;
    }
}
