package com.prisarel.chat;

public final class NumberParser6 {
    static int[] defaultInt;

    static {
        NumberParser6.initDefaults();
    }

    // Sets the shared int default from the length of a decoded string
    private static void initDefaults() {
        NumberParser6.defaultInt = new int[1];
        // The stored value is negated, so the int default is zero or below.
        NumberParser6.defaultInt[0] = -CharStringDecoder.decodeChars949Alt("\u03d5", (byte) 112, 68).length();
    }

    /**
     * Parses the given string to retrieve its long value.
     * <p>
     * Returns {@code -1L} if the value is null or cannot be parsed.
     *
     * @param string the string to parse
     * @return the long value
     */
    public static long parseLong(final String string) {
        // Unlike parseInt, the long fallback is a fixed -1L rather than a shared value.
        return NumberParser6.parseLongOrDefault(string, -1L);
    }

    /**
     * Parses the given string to retrieve its int value.
     * <p>
     * Returns the shared default of {@link NumberParserDefaults} if the value is null or cannot be parsed.
     *
     * @param string the string to parse
     * @return the int value
     */
    public static int parseInt(final String string) {
        // The fallback is read on each call from defaultInt[0], which initDefaults fills when the
        // class is initialised.
        return NumberParser6.parseIntOrDefault(string, NumberParser6.defaultInt[0]);
    }

    /**
     * Parses the given string to retrieve its double value.
     * <p>
     * Returns {@code -1} if the value is null or cannot be parsed.
     *
     * @param string the string to parse
     * @return the double value
     */
    public static double parseDouble(final String string) {
        return NumberParser6.parseDoubleOrDefault(string, -1.0);
    }

    /**
     * Parses the given string to retrieve its double value or return the given default if invalid.
     * <p>
     * Returns the given default value if the value is null or cannot be parsed.
     *
     * @param string   the string to parse
     * @param fallback the default value
     * @return the double value
     */
    public static double parseDoubleOrDefault(String string, double fallback) {
        // A null is checked first because the library parsers reject null rather than returning a
        // value.
        if (string == null) {
            return fallback;
        }
        try {
            // Double.parseDouble trims surrounding whitespace, so " 1.5 " gives 1.5, while strings
            // such as "NaN" parse and do not fall back.
            return Double.parseDouble(string);
        } catch (final NumberFormatException ignored) {
        }
        return fallback;
    }

    /**
     * Parses the given string to retrieve its int value or return the given default if invalid.
     * <p>
     * Returns the given default value if the value is null or cannot be parsed.
     *
     * @param string   the string to parse
     * @param fallback the default value
     * @return the int value
     */
    public static int parseIntOrDefault(final String string, final int fallback) {
        if (string == null) {
            return fallback;
        }
        try {
            // Integer.parseInt rejects whitespace and anything out of int range, so "2147483648"
            // returns the fallback instead of wrapping.
            return Integer.parseInt(string);
        } catch (final NumberFormatException ignored) {
        }
        return fallback;
    }

    /**
     * Parses the given string to retrieve its long value or return the given default if invalid.
     * <p>
     * Returns the given default value if the value is null or cannot be parsed.
     *
     * @param string   the string to parse
     * @param fallback the default value
     * @return the long value
     */
    public static long parseLongOrDefault(final String string, final long fallback) {
        if (string == null) {
            return fallback;
        }
        try {
            // Long.parseLong rejects a trailing "L" and values outside long range; either case
            // returns the fallback.
            return Long.parseLong(string);
        } catch (final NumberFormatException ignored) {
        }
        return fallback;
    }
}
