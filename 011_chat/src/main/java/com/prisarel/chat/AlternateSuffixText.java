package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class AlternateSuffixText {

    private AlternateSuffixText() {
    }

    public static String alternateSuffix(String text, byte key, int hash) {
        return text;
    }

    public static String alternateVersionTarget(String text, byte key, int hash) {
        return text;
    }
}
