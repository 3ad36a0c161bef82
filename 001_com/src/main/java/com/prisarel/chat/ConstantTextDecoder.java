package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ConstantTextDecoder {

    private ConstantTextDecoder() {
    }

    public static String decodeByOffset127(String text, byte key, int hash) {
        return text;
    }
}
