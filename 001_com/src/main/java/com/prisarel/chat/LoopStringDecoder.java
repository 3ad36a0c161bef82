package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LoopStringDecoder {

    private LoopStringDecoder() {
    }

    public static String decodeLoop(String text, byte key, int hash) {
        return text;
    }
}
