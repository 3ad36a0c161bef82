package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EncodedSlotTwo {

    private EncodedSlotTwo() {
    }

    public static String decodeSlotTwo(String text, byte key, int hash) {
        return text;
    }
}
