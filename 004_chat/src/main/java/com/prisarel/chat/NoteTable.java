package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class NoteTable {

    private NoteTable() {
    }

    public static String chunk(String text, byte key, int hash) {
        return text;
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String lookup(String text, byte key, int hash) {
        return text;
    }

    public static String part(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String portion(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
        return text;
    }
}
