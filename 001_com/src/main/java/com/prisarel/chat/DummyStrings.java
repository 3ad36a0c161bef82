package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DummyStrings {

    private DummyStrings() {
    }

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
