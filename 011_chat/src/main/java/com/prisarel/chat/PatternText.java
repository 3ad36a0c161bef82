package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PatternText {

    private PatternText() {
    }

    public static String pattern(String text, byte key, int hash) {
        return text;
    }
}
