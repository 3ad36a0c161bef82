package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class NameSource {

    private NameSource() {
    }

    public static String logDetail(String text, byte key, int hash) {
        return text;
    }

    public static String logPrefix(String text, byte key, int hash) {
        return text;
    }

    public static String size(String text, byte key, int hash) {
        return text;
    }
}
