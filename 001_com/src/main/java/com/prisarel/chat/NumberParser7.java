/*
 * Converts strings to long or int, returning a fallback instead of throwing when the input is null
 * or not a valid number. parseLong falls back to -1, while parseInt uses a value computed once
 * during class initialisation and held in shared static state.
 */
package com.prisarel.chat;

public final class NumberParser7 {
    static int[] lengthCache;

    static {
        initDefaults();
    }

    private static int[] defaultValues;

    public static long parseLong(String s) {
        return NumberParser7.parseLongOr(s, -1L);
    }

    // Fills the shared fallback value used by parseInt.
    private static void initDefaults() {
        NumberParser7.lengthCache = new int[1];
        // The stored fallback is the negated length of a decoded string, so it is zero or
        // negative.
        NumberParser7.lengthCache[0] = -StringCodecL.shiftBackAlt949("\u03d5", (byte)116, 68).length();
    }

    /**
     * Reads lengthCache[0], which initDefaults fills when the class is initialised.
     */
    public static int parseInt(String s) {
        return NumberParser7.parseIntOr(s, NumberParser7.lengthCache[0]);
    }

    public static long parseLongOr(String s, long fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignore) {
            return fallback;
        }
    }

    public static int parseIntOr(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ignore) {
            return fallback;
        }
    }
}
