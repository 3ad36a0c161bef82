package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class OffsetLengthProbe {

    private OffsetLengthProbe() {
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }
}
