package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it CipherStrings, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class CipherStringsHelper6 {

    private CipherStringsHelper6() {
    }

    public static String cipherFailure(String text, byte key, int hash) {
        return text;
    }

    public static String decryptDescriptor(String text, byte key, int hash) {
        return text;
    }
}
