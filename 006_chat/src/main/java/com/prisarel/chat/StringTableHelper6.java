package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringTable, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringTableHelper6 {

    private StringTableHelper6() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
