package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AltHighShiftDecoder {

    private AltHighShiftDecoder() {
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowShift(String text, byte key, int hash) {
        return text;
    }
}
