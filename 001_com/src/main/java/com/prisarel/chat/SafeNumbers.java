package com.prisarel.chat;

public final class SafeNumbers {

    private static int[] values;

    static {
        NumberParsing.initConstants();
    }

    public static long parseLong(String str) {
        return NumberParsing.parseLong(str, -1L);
    }

    public static double parseDouble(String str) {
        return NumberParsing.parseDouble(str, -1.0);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntWithDefault(String input) {
        return NumberParsing.parseInt(input, NumberParsing.constants[0]);
    }

    private static void initConstants() {
        NumberParsing.constants = new int[1];
        NumberParsing.constants[0] = -StringStore.format("", (byte) 122, 70).length();
    }

}
