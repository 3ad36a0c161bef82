/*
 * Parses numeric strings, returning a caller-chosen or fixed default instead of throwing when
 * input is null or malformed.
 */
package com.prisarel.chat;

public final class DoubleParser {

    private static int[] codes;

    static {
        // Runs NumberParsing.initDefaults before any method can be called, so
        // NumberParsing.defaults exists when parseInt(String) reads its first slot.
        NumberParsing.initDefaults();
    }

    public static int parseInt(String i) {
        return NumberParsing.getInt(i, NumberParsing.defaults[0]);
    }

    public static double parseDouble(String d) {
        // A failed parse yields -1.0 through NumberParsing.getDouble.
        return NumberParsing.getDouble(d, -1.0D);
    }

    public static double parseDouble(String i, double d) {
        if (i == null) return d;
        try {
            // For example, "1e3" gives 1000.0, while "abc" throws and falls through to the
            // default.
            return Double.parseDouble(i);
        } catch (NumberFormatException ex) {
            return d;
        }
    }

    public static int parseInt(String i, int d) {
        if (i == null) return d;
        try {
            // Overflow counts as malformed: "2147483648" is past Integer.MAX_VALUE, throws, and
            // returns d.
            return Integer.parseInt(i);
        } catch (NumberFormatException ex) {
            return d;
        }
    }
}
