package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringDecoder, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringDecoderHelper3 {

    private StringDecoderHelper3() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    public static String decryptFibonacci(String text, byte key, int hash) {
        return text;
    }

    public static String decryptVigenere(String text, byte key, int hash) {
        return text;
    }

    public static String decryptXOR(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
