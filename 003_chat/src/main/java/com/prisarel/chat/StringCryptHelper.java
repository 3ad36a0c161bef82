package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringCrypt, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringCryptHelper {

    private StringCryptHelper() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
