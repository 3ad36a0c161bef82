package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder52 {

    private StringDecoder52() {
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }
}
