package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DescriptorSource {

    private DescriptorSource() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeField(String text, byte key, int hash) {
        return text;
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String gamma(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String zeta(String text, byte key, int hash) {
        return text;
    }
}
