package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EntryFragments {

    private EntryFragments() {
    }

    public static String extraPayload(String text, byte key, int hash) {
        return text;
    }

    public static String payload(String text, byte key, int hash) {
        return text;
    }
}
