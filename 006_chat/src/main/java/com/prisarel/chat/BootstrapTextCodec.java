package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BootstrapTextCodec {

    private BootstrapTextCodec() {
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
