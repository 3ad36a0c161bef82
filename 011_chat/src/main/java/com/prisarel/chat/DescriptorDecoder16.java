package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class DescriptorDecoder16 {

    private DescriptorDecoder16() {
    }

    public static String buildText(String text, byte key, int hash) {
        return text;
    }
}
