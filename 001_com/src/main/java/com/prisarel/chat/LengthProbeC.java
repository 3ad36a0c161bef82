/*
 * Static decoders that build a new string by subtracting a per-character offset from each char of
 * the input. Six of them add a fixed base (127, 949 or 1212) to the character's index.
 * decodeByCallerHash instead takes its base from key plus details of the calling class, and
 * returns null unless its own method name's hashCode equals hash. decodeShifted returns its input
 * unchanged. Only decodeByCallerHash reads key and hash.
 */
package com.prisarel.chat;

public final class LengthProbeC {
    public static String decodeOffset127(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            // At index i the char drops by 127 + i, so index 2 subtracts 129. A result below zero
            // wraps modulo 65536 when cast to char.
            out[i] = (char) (c - (127 + i));
        }
        return new String(out);
    }

    public static String decodeByCallerHash(String input, byte key, int hash) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // stack[0] is normally getStackTrace itself, so stack[1] is this method and stack[2] is
        // its caller.
        if (stack[1].getMethodName().hashCode() != hash) {
            return null;
        }

        StackTraceElement caller = stack[2];
        String dynamicPart = caller.getClassName() != null ? caller.getClassName() : "";

        // Compute key source: base key + length of caller class name + its hashCode
        long extraKey = key;
        // The length and hash are added as ints before widening, so their sum wraps at int range.
        // With key 5, a 20-character name and a name hash of -100, extraKey is 5 + (20 - 100) =
        // -75, and absKey then becomes 75.
        extraKey += (long) (caller.getClassName().length() + dynamicPart.hashCode());

        char[] out = new char[input.length()];
        int i = -1;
        long absKey = extraKey < 0 ? -extraKey : extraKey;

        for (char c : input.toCharArray()) {
            i++;
            long decoded = c - (i + absKey);
            // Only the low 16 bits of the long survive the cast to char.
            out[i] = (char) decoded;
        }

        return new String(out);
    }

    public static String decodeOffset127Alt(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            out[i] = (char) (c - (127 + i));
        }
        return new String(out);
    }

    public static String decodeOffset949(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            out[i] = (char) (c - (949 + i));
        }
        return new String(out);
    }

    public static String decodeOffset1212(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            out[i] = (char) (c - (1212 + i));
        }
        return new String(out);
    }

    public static String decodeOffset949Alt(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            out[i] = (char) (c - (949 + i));
        }
        return new String(out);
    }

    public static String decodeOffset1212Alt(String input, byte key, int hash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char c : input.toCharArray()) {
            i++;
            out[i] = (char) (c - (1212 + i));
        }
        return new String(out);
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }
}
