package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class BaseConstantCodec {

    private BaseConstantCodec() {
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }
}
