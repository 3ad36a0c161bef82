package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it TextCipher, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class TextCipherHelper6 {

    private TextCipherHelper6() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }
}
