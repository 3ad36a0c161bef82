package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CommandValidator9 {

    private CommandValidator9() {
    }

    public static String fifthPart(String text, byte key, int hash) {
        return text;
    }

    public static String secondPart(String text, byte key, int hash) {
        return text;
    }

    public static String sixthPart(String text, byte key, int hash) {
        return text;
    }
}
