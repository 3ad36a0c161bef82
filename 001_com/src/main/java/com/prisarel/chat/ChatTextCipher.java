package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ChatTextCipher {

    private ChatTextCipher() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
