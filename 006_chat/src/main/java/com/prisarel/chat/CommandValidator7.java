package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CommandValidator7 {

    private CommandValidator7() {
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String secondPart(String text, byte key, int hash) {
        return text;
    }
}
