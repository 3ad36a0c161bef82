package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class GuardStringDecoder2 {

    private GuardStringDecoder2() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
