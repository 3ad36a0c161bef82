package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SpacerText {

    private SpacerText() {
    }

    public static String create(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
