package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LabelNames {

    private LabelNames() {
    }

    public static String translate(String text, byte key, int hash) {
        return text;
    }
}
