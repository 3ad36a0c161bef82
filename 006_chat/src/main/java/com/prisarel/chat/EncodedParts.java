package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EncodedParts {

    private EncodedParts() {
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }
}
