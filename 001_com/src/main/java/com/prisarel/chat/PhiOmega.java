package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PhiOmega {

    private PhiOmega() {
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String take(String text, byte key, int hash) {
        return text;
    }
}
