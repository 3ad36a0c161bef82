package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteLengthDecoder {

    private ByteLengthDecoder() {
    }

    public static String decodeByte(String text, byte key, int hash) {
        return text;
    }
}
