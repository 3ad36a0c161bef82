package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class RawByteDecoder2 {

    private RawByteDecoder2() {
    }

    public static String decodeRot800(String text, byte key, int hash) {
        return text;
    }
}
