package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringJournal {

    private StringJournal() {
    }

    public static String firstChunk(String text, byte key, int hash) {
        return text;
    }

    public static String fourthChunk(String text, byte key, int hash) {
        return text;
    }

    public static String secondChunk(String text, byte key, int hash) {
        return text;
    }

    public static String thirdChunk(String text, byte key, int hash) {
        return text;
    }
}
