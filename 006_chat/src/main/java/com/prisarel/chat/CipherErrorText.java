package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CipherErrorText {

    private CipherErrorText() {
    }

    public static String alternateNmsTarget(String text, byte key, int hash) {
        return text;
    }

    public static String cipherFailure(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFailure(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String decryptText(String text, byte key, int hash) {
        return text;
    }

    public static String discarded(String text, byte key, int hash) {
        return text;
    }

    public static String message(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String text(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unshuffleText(String text, byte key, int hash) {
        return text;
    }
}
