package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder42 {

    private StringDecoder42() {
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }
}
