/*
 * Parses numbers from strings and falls back to a default value when the text cannot be used. The
 * static initializer fills defaults before any parse call can run, and the one-argument int parser
 * passes the first entry of defaults as its fallback.
 */
package com.prisarel.chat;

public final class NumberParser8 {
    static int[] defaults;


    private static int[] cache;
    static {
        NumberParser8.initDefaults();
    }

    public static int parseInt(String str) {
        return NumberParser8.parseIntOr(str, NumberParser8.defaults[0]);
    }
    public static int parseInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
            return def;
        }
    }

    private static void initDefaults() {
        NumberParser8.defaults = new int[1];
        NumberParser8.defaults[0] = -CharStringDecoder.decodeShift127("", (byte) 44, 65).length(); 
    }
    public static long parseLong(String str) {
        return NumberParser8.parseLongOr(str, -1L);
    }
    public static double parseDouble(String str) {
        return NumberParser8.parseDoubleOr(str, -1.0);
    }
}
