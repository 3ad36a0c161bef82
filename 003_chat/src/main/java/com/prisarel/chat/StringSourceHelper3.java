package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringSource, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringSourceHelper3 {

    private StringSourceHelper3() {
    }

    public static String read(String text, byte key, int hash) {
        return text;
    }

    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
