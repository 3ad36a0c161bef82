package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ClassNameSource {

    private ClassNameSource() {
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }
}
