package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CraftKeyText {

    private CraftKeyText() {
    }

    public static String alternateCraftSource(String text, byte key, int hash) {
        return text;
    }

    public static String alternateNmsSource(String text, byte key, int hash) {
        return text;
    }

    public static String craftKey(String text, byte key, int hash) {
        return text;
    }
}
