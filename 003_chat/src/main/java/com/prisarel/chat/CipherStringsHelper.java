package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it CipherStrings, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class CipherStringsHelper {

    private CipherStringsHelper() {
    }

    public static String cipherFailure(String text, byte key, int hash) {
        return text;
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

    public static String decryptDescriptor(String text, byte key, int hash) {
        return text;
    }

    public static String failureMessage(String text, byte key, int hash) {
        return text;
    }

    public static String firstPart(String text, byte key, int hash) {
        return text;
    }

    public static String pick(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }
}
