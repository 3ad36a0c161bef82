package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CounterSource {

    private CounterSource() {
    }

    public static String start(String text, byte key, int hash) {
        return text;
    }

    public static String suffixKey(String text, byte key, int hash) {
        return text;
    }
}
