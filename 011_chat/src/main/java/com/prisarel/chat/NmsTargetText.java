package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class NmsTargetText {

    private NmsTargetText() {
    }

    public static String alternateVersionKey(String text, byte key, int hash) {
        return text;
    }

    public static String nmsTarget(String text, byte key, int hash) {
        return text;
    }
}
