package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringDecoder9, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringDecoder9Helper4 {

    private StringDecoder9Helper4() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }
}
