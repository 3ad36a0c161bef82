package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TokenRestorer {

    private TokenRestorer() {
    }

    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }
}
