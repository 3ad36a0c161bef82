package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringFactory {

    private StringFactory() {
    }

    public static String generate(String text, byte key, int hash) {
        return text;
    }
}
