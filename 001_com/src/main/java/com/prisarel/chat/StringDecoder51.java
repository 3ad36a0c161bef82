package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder51 {

    private StringDecoder51() {
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }
}
