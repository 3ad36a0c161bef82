package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class EndMarkerCodec {

    private EndMarkerCodec() {
    }

    public static String decodeOffset127Alt(String text, byte key, int hash) {
        return text;
    }
}
