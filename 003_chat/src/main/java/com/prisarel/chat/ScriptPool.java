package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ScriptPool {

    private ScriptPool() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }
}
