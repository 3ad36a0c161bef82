package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class TextOffsetCodec {

    private TextOffsetCodec() {
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }
}
