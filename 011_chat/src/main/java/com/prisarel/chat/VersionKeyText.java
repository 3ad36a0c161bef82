package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class VersionKeyText {

    private VersionKeyText() {
    }

    public static String alternatePattern(String text, byte key, int hash) {
        return text;
    }

    public static String versionKey(String text, byte key, int hash) {
        return text;
    }
}
