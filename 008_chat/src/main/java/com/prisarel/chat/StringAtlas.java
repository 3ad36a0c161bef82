package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringAtlas {

    private StringAtlas() {
    }

    public static String fifthChunk(String text, byte key, int hash) {
        return text;
    }

    public static String secondChunk(String text, byte key, int hash) {
        return text;
    }

    public static String sixthChunk(String text, byte key, int hash) {
        return text;
    }

    public static String thirdChunk(String text, byte key, int hash) {
        return text;
    }
}
