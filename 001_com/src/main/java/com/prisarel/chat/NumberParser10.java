/*
 * Static helpers that turn text into a long, double or int and return a fallback instead of
 * throwing on null or unparsable input. The one-argument methods delegate to the Or variants,
 * using -1 for long and double and a value set once in the static block for int.
 */
package com.prisarel.chat;

import lombok.experimental.UtilityClass;

@UtilityClass
public class NumberParser10 {

    private int[] intDefaults;

    static {
        initDefaults();
    }

    public long parseLong(String value) {
        return parseLongOr(value, -1L);
    }

    public double parseDouble(String value) {
        return parseDoubleOr(value, -1d);
    }

    public int parseInt(String value) {
        return parseIntOr(value, intDefaults[0]);
    }

    public long parseLongOr(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            // Example: "42" gives 42, while "4.2" or "abc" gives def.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double parseDoubleOr(String value, double def) {
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int parseIntOr(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void initDefaults() {
        intDefaults = new int[1];
        // The int default is minus the length of the decrypt result.
        intDefaults[0] = -LegacyStringCipher.decrypt("\u03d5", (byte) 58, 69).length();
    }
}
