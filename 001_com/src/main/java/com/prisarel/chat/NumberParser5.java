/*
 * Parsing helpers that return a fallback instead of throwing when the input is null or malformed.
 * intDefaults is filled by the static block before parseIntOrDefault can read it.
 */
package com.prisarel.chat;

public final class NumberParser5 {
    static int[] intDefaults;


    private static int[] cachedDefaults;

    static {
        NumberParser5.initDefaults();
    }

    public static long parseLongOr(String str, long def) {
        if (str == null) return def;
        try {
            // Long.parseLong does not trim whitespace, so " 5" yields the default.
            // Double.parseDouble does trim whitespace.
            return Long.parseLong(str);
        } catch (NumberFormatException ignored) {
            return def;
        }

    }

    public static double parseDoubleOr(String str, double def) {
        if (str == null) return def;
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException ignored) {
            return def;
        }
    }

    public static int parseIntOrDefault(String str) {
        return NumberParser5.parseIntOr(str, NumberParser5.intDefaults[0]);
    }

    private static void initDefaults() {
        NumberParser5.intDefaults = new int[1];
        NumberParser5.intDefaults[0] = -PaddingHelperD.decodeHigh("", (byte) 93, 70).length();
    }

    /**
     * With a fallback of -1, the input "-1" cannot be told apart from unparseable text.
     */
    public static long parseLongOrNegative(String str) {
        return NumberParser5.parseLongOr(str, -1L);
    }

}
