package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ChatStringCodec {

    private ChatStringCodec() {
    }

    public static String decodeFixed71(String text, byte key, int hash) {
        return text;
    }
}
