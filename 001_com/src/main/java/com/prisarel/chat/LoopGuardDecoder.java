package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LoopGuardDecoder {

    private LoopGuardDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBranch(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLoop(String text, byte key, int hash) {
        return text;
    }
}
