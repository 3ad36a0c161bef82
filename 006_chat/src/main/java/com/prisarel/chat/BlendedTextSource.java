package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BlendedTextSource {

    private BlendedTextSource() {
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }
}
