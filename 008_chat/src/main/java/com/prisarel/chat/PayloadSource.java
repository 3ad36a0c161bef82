package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class PayloadSource {

    private PayloadSource() {
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }
}
