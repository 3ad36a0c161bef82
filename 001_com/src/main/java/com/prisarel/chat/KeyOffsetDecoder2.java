package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class KeyOffsetDecoder2 {

    private KeyOffsetDecoder2() {
    }

    public static String decodeOffset949Alt(String text, byte key, int hash) {
        return text;
    }
}
