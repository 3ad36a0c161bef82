package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it ResourceStringDecoder, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class ResourceStringDecoderHelper6 {

    private ResourceStringDecoderHelper6() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
