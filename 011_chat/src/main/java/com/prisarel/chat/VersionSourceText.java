package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class VersionSourceText {

    private VersionSourceText() {
    }

    public static String versionSource(String text, byte key, int hash) {
        return text;
    }
}
