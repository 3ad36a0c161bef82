package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class RawByteDecoder11 {

    private RawByteDecoder11() {
    }

    public static String decodeRot1212(String text, byte key, int hash) {
        return text;
    }
}
