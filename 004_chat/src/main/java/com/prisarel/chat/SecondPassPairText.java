package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SecondPassPairText {

    private SecondPassPairText() {
    }

    public static String encodedLead(String text, byte key, int hash) {
        return text;
    }

    public static String encodedTrail(String text, byte key, int hash) {
        return text;
    }
}
