package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PackedStringDecoderHolder {

    private PackedStringDecoderHolder() {
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }
}
