package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class FormatStringDecoder14 {

    private FormatStringDecoder14() {
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
