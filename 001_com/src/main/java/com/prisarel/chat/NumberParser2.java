/*
 * Turns strings into double, long or int values, giving back a fallback when the input is null or
 * not a valid number instead of throwing. The public one-argument methods supply fixed fallbacks
 * (-1.0 and -1L), and the int one uses a value computed once when the class loads.
 */
package com.prisarel.chat;

public final class NumberParser2 {
    static int[] defaultValues;

    private static int[] parseFlags;

    private static void initParseFlags() {
        NumberParser2.defaultValues = new int[1];
        // The int fallback is the negated length of a decrypted string, so it is zero or negative.
        NumberParser2.defaultValues[0] = -CipherText.decrypt("\u04dc", (byte) 118, 71).length();
    }

    public static double parseDouble(String input) {
        return NumberParser2.parseDoubleOr(input, -1.0);
    }

    public static long parseLong(String input) {
        return NumberParser2.parseLongOr(input, -1L);
    }

    public static int parseInt(String input) {
        return NumberParser2.parseIntOr(input,
                NumberParser2.defaultValues[0]);
    }

    public static double parseDoubleOr(String input, double def) {
        if (input == null) {
            return def;
        } else {
            try {
                return Double.parseDouble(input);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static long parseLongOr(String input, long def) {
        if (input == null) {
            return def;
        } else {
            try {
                return Long.parseLong(input);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static int parseIntOr(String input, int def) {
        if (input == null) {
            return def;
        } else {
            try {
                return Integer.parseInt(input);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static {
        // Fills defaultValues before any parseInt call can read it.
        NumberParser2.initParseFlags();
    }

}
