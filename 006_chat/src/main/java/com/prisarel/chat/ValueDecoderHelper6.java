package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it ValueDecoder, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class ValueDecoderHelper6 {

    private ValueDecoderHelper6() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
