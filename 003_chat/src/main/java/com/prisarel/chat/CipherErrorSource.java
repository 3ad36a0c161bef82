package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CipherErrorSource {

    private CipherErrorSource() {
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
        return text;
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String gamma(String text, byte key, int hash) {
        return text;
    }

    public static String load(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }
}
