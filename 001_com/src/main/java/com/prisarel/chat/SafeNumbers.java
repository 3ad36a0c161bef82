package com.prisarel.chat;

public final class SafeNumbers {
    static int[] constants;


    private static int[] values;

    static {
        SafeNumbers.initConstants();
    }

    public static long parseLong(String str) {
        return SafeNumbers.parseLong(str, -1L);
    }

    public static double parseDouble(String str) {
        return SafeNumbers.parseDouble(str, -1.0);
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
        return SafeNumbers.parseInt(input, SafeNumbers.constants[0]);
    }

    private static void initConstants() {
        SafeNumbers.constants = new int[1];
        SafeNumbers.constants[0] = -StringStore.format("", (byte) 122, 70).length();
    }

}
