package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class KeyOffsetDecoder4 {

    private KeyOffsetDecoder4() {
    }

    public static String decodeOffset127A(String text, byte key, int hash) {
        return text;
    }
}
