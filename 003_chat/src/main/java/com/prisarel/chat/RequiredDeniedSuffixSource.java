package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class RequiredDeniedSuffixSource {

    private RequiredDeniedSuffixSource() {
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }
}
