package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ResourceCodec {

    private ResourceCodec() {
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }
}
