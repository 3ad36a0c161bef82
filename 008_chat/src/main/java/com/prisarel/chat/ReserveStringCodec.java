package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ReserveStringCodec {

    private ReserveStringCodec() {
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }
}
