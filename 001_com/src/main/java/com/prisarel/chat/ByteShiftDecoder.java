package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteShiftDecoder {

    private ByteShiftDecoder() {
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }
}
