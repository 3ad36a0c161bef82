package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder30 {

    private StringDecoder30() {
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }
}
