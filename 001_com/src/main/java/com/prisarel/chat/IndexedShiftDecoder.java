package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class IndexedShiftDecoder {

    private IndexedShiftDecoder() {
    }

    public static String decodeShiftIndexed1212(String text, byte key, int hash) {
        return text;
    }
}
