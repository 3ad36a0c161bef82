package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PairStringDecoder {

    private PairStringDecoder() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }
}
