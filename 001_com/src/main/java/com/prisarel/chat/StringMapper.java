package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringMapper {

    private StringMapper() {
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }
}
