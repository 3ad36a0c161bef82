package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it EntryStore, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class EntryStoreHelper {

    private EntryStoreHelper() {
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }
}
