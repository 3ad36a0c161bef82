package com.prisarel.chat;

public final class NumberParser8 {

    private static int[] cache;
    static {
        NumberParserDefaults.initDefaults();
    }

    public static int parseInt(String str) {
        return NumberParserDefaults.parseIntOr(str, NumberParserDefaults.defaults[0]);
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
        NumberParserDefaults.defaults = new int[1];
        NumberParserDefaults.defaults[0] = -CharStringDecoder.decodeShift127("", (byte) 44, 65).length(); 
    }
    public static long parseLong(String str) {
        return NumberParserDefaults.parseLongOr(str, -1L);
    }
    public static double parseDouble(String str) {
        return NumberParserDefaults.parseDoubleOr(str, -1.0);
    }
}
