package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder19Helper {

    private StringDecoder19Helper() {
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
