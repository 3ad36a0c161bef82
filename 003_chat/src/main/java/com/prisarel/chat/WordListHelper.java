package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it WordList, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class WordListHelper {

    private WordListHelper() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
