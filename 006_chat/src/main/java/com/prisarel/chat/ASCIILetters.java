package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ASCIILetters {

    private ASCIILetters() {
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }
}
