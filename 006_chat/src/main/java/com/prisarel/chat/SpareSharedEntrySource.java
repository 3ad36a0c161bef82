package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SpareSharedEntrySource {

    private SpareSharedEntrySource() {
    }

    public static String firstEntry(String text, byte key, int hash) {
        return text;
    }

    public static String thirdEntry(String text, byte key, int hash) {
        return text;
    }
}
