package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BronzeStrings {

    private BronzeStrings() {
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlpha(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEpsilon(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeZeta(String text, byte key, int hash) {
        return text;
    }

    public static String delta(String text, byte key, int hash) {
        return text;
    }

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String zeta(String text, byte key, int hash) {
        return text;
    }
}
