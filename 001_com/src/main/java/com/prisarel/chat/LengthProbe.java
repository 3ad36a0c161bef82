package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbe {

    private LengthProbe() {
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }
}
