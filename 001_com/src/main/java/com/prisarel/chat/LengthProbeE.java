package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class LengthProbeE {

    private LengthProbeE() {
    }

    public static String decodeByOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSingle(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }
}
