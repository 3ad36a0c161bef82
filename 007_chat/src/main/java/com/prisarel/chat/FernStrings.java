package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class FernStrings {

    private FernStrings() {
    }

    public static String load(String text, byte key, int hash) {
        return text;
    }
}
