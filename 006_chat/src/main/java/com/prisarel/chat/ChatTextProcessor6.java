package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ChatTextProcessor6 {

    private ChatTextProcessor6() {
    }

    public static String fifthPart(String text, byte key, int hash) {
        return text;
    }
}
