package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder39 {

    private StringDecoder39() {
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }
}
