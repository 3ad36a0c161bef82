package com.prisarel.chat;

public final class NumberParser5 {

    private static int[] cachedDefaults;

    static {
        NumberParserDefaults.initDefaults();
    }

    public static long parseLongOr(String str, long def) {
        if (str == null) return def;
        try {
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
        return NumberParserDefaults.parseIntOr(str, NumberParserDefaults.intDefaults[0]);
    }

    private static void initDefaults() {
        NumberParserDefaults.intDefaults = new int[1];
        NumberParserDefaults.intDefaults[0] = -PaddingHelperD.decodeHigh("", (byte) 93, 70).length();
    }

    public static long parseLongOrNegative(String str) {
        return NumberParserDefaults.parseLongOr(str, -1L);
    }

}
