package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class MethodDescriptorText {

    private MethodDescriptorText() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String extract(String text, byte key, int hash) {
        return text;
    }

    public static String load(String text, byte key, int hash) {
        return text;
    }
}
