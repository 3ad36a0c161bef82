package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder85 {

    private StringDecoder85() {
    }

    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }
}
