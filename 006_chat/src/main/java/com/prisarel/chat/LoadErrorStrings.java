package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LoadErrorStrings {

    private LoadErrorStrings() {
    }

    public static String encodedLoadError(String text, byte key, int hash) {
        return text;
    }

    public static String linkErrorSeparator(String text, byte key, int hash) {
        return text;
    }
}
