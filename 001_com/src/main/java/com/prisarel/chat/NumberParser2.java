package com.prisarel.chat;

public final class NumberParser2 {
    private static int[] parseFlags;

    private static void initParseFlags() {
        NumberParserDefaults.defaultValues = new int[1];
        NumberParserDefaults.defaultValues[0] = -CipherText.decrypt("\u04dc", (byte) 118, 71).length();
    }

    /**
     * Returns -1.0 when the input cannot be parsed.
     */
    public static double parseDouble(String input) {
        return NumberParserDefaults.parseDoubleOr(input, -1.0);
    }

    /**
     * Returns -1 when the input cannot be parsed.
     */
    public static long parseLong(String input) {
        return NumberParserDefaults.parseLongOr(input, -1L);
    }

    public static int parseInt(String input) {
        return NumberParserDefaults.parseIntOr(input,
                NumberParserDefaults.defaultValues[0]);
    }

    /**
     * Null or malformed input yields def instead of throwing NumberFormatException.
     */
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

    static {
        // Defaults must exist before parseInt reads defaultValues[0].
        NumberParserDefaults.initDefaults();
    }

}
