package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EncodedSlotZero {

    private EncodedSlotZero() {
    }

    public static String decodeSlotZero(String text, byte key, int hash) {
        return text;
    }
}
