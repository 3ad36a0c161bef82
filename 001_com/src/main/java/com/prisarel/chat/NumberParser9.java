/*
 * Converts strings to long, int or double, returning a default instead of throwing when the input
 * is null or not a valid number. The one-argument overloads pick the default: -1 for long, -1.0
 * for double, and intDefaults[0] for int, which the static initializer sets before any call.
 */
package com.prisarel.chat;

public final class NumberParser9 {
    static int[] intDefaults;

    private static int[] intTable;

    static {
        initDefaults();
    }

    public static long getLong(String decoded) {
        return NumberParser9.getLong(decoded, -1L);
    }

    public static int getInt(String decoded) {
        // intDefaults[0] is the negated length of a decoded string, so the int default is zero or
        // negative.
        return NumberParser9.getInt(decoded, NumberParser9.intDefaults[0]);
    }

    private static int getInt(String decoded, int defaultValue) {
        if (decoded == null) {
            return defaultValue;
        }
        // Integer.parseInt also rejects values outside the int range, such as "3000000000", which
        // then yields defaultValue.
        try {
            return Integer.parseInt(decoded);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(String decoded) {
        return NumberParser9.getDouble(decoded, -1.0D);
    }

    public static double getDouble(String decoded, double defaultValue) {
        if (decoded == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(decoded);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void initDefaults() {
        NumberParser9.intDefaults = new int[]{-ByteCountProbe.decodeLowAlt("\u009f",
                (byte) 108, 67).length()};
    }

    public static long getLong(String decoded, long defaultValue) {
        if (decoded == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(decoded);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
