package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class KeyOffsetDecoder3 {

    private KeyOffsetDecoder3() {
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }
}
