/*
 * Parses text into int, long and double values, falling back to a default when the text is null or
 * not a number. The one-argument forms supply their own defaults; parseInt takes its default from
 * a value computed once when the class loads.
 */
package com.prisarel.chat;

public final class ValueParser {
    static int[] defaultValues;


    private static int[] defaults;

    static {
        ValueParser.initDefaults();
    }

    private static void initDefaults() {
        ValueParser.defaultValues = new int[1];
        // The int default is the negated length of a decoded string, stored at index 0.
        ValueParser.defaultValues[0] = -ByteCountProbe.decodeMidAlt("", (byte) 6, 68).length();
    }

    public static int parseInt(String value) {
        return ValueParser.parseIntOrDefault(value, ValueParser.defaultValues[0]);
    }

    /**
     * Example: "2.5" returns 2.5, while "abc" or null returns defaultValue.
     */
    public static double parseDoubleOrDefault(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        return ValueParser.parseLongOrDefault(value, -1L);
    }

    public static double parseDouble(String value) {
        return ValueParser.parseDoubleOrDefault(value, -1.0D);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Integer.parseInt rejects surrounding spaces and out-of-range text such as
            // "3000000000", and both cases fall back to defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }
}
