package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DelimiterStrings {

    private DelimiterStrings() {
    }

    public static String take(String text, byte key, int hash) {
        return text;
    }
}
