package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class SuffixGuardCodec {

    private SuffixGuardCodec() {
    }

    public static String decodeCheck(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMask(String text, byte key, int hash) {
        return text;
    }
}
