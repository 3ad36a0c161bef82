package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SharedEntrySource {

    private SharedEntrySource() {
    }

    public static String fourthEntry(String text, byte key, int hash) {
        return text;
    }

    public static String sixthEntry(String text, byte key, int hash) {
        return text;
    }
}
