package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class FallbackTransformStrings {

    private FallbackTransformStrings() {
    }

    public static String encodedEncryptTransform(String text, byte key, int hash) {
        return text;
    }
}
