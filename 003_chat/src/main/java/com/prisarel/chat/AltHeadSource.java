package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AltHeadSource {

    private AltHeadSource() {
    }

    public static String load(String text, byte key, int hash) {
        return text;
    }
}
