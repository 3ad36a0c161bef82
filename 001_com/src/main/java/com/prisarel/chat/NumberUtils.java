package com.prisarel.chat;

public final class NumberUtils {

    private static int[] codes;

    static {
        NumberParsing.initDefaults();
    }

    /**
     * Returns -1 as the fallback value when the text is not a number.
     */
    public static long parseLong(String l) {
        return NumberParsing.getLong(l, -1L);
    }

    /**
     * Returns def for null, non-numeric or out-of-int-range text, because Integer.parseInt throws
     * NumberFormatException in each case.
     */
    public static int parseInt(String i, int def) {
        if (i == null) return def;
        try {
            return Integer.parseInt(i);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static int parseInt(String i) {
        return NumberParsing.getInt(i, NumberParsing.defaults[0]);
    }

    /**
     * Same rules as the int version, using the long range.
     */
    public static long parseLong(String i, long def) {
        if (i == null) return def;
        try {
            return Long.parseLong(i);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Returns -1.0 as the fallback value when the text is not a number.
     */
    public static double parseDouble(String d) {
        return NumberParsing.getDouble(d, -1.0D);
    }

    private static void initDefaults() {
        NumberParsing.defaults = new int[1];
        NumberParsing.defaults[0] = -LengthProbeD2.decodeShift127("\u009f", (byte) 22, 67).length();
    }

}
