/*
 * Parses numeric strings and returns a fallback instead of throwing when the input is null or
 * malformed. The parseLong(String) and parseDouble overloads fall back to -1, the two-argument
 * ones use the caller's default, and parseInt(String) uses defaults[0], which the static
 * initializer fills.
 */
package com.prisarel.chat;

public final class NumberUtils {
    static int[] defaults;


    private static int[] codes;

    static {
        // Must run before parseInt(String) reads defaults[0], or that call would hit a null array.
        NumberUtils.initDefaults();
    }

    public static long parseLong(String l) {
        return NumberUtils.parseLong(l, -1L);
    }

    public static int parseInt(String i, int def) {
        if (i == null) return def;
        try {
            return Integer.parseInt(i);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static int parseInt(String i) {
        return NumberUtils.parseInt(i, NumberUtils.defaults[0]);
    }

    public static long parseLong(String i, long def) {
        if (i == null) return def;
        try {
            return Long.parseLong(i);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static double parseDouble(String d) {
        if (d == null) return -1.0D;
        try {
            return Double.parseDouble(d);
        } catch (NumberFormatException ex) {
            return -1.0D;
        }
    }

    private static void initDefaults() {
        NumberUtils.defaults = new int[1];
        // The fallback is the decoded string's length negated, so a length of 1 gives -1.
        NumberUtils.defaults[0] = -LengthProbeD2.decodeShift127("\u009f", (byte) 22, 67).length();
    }

}
