package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringArchive {

    private StringArchive() {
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

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String lookup(String text, byte key, int hash) {
        return text;
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String recover(String text, byte key, int hash) {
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

    public static String sixthChunk(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unlock(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
