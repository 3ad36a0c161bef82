package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder53 {

    private StringDecoder53() {
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }
}
