package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LegacyPathStrings {

    private LegacyPathStrings() {
    }

    public static String encodedResourcePath(String text, byte key, int hash) {
        return text;
    }
}
