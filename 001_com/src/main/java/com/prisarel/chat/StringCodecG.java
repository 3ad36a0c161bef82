package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringCodecG {

    private StringCodecG() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }
}
