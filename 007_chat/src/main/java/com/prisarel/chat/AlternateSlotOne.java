package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AlternateSlotOne {

    private AlternateSlotOne() {
    }

    public static String decodeAlternateOne(String text, byte key, int hash) {
        return text;
    }
}
