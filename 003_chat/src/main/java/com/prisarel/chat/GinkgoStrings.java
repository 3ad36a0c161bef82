package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class GinkgoStrings {

    private GinkgoStrings() {
    }

    public static String sixthPart(String text, byte key, int hash) {
        return text;
    }

    public static String thirdPart(String text, byte key, int hash) {
        return text;
    }
}
