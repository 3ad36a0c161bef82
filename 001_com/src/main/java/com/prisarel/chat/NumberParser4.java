package com.prisarel.chat;

/**
 * Number parsing that never throws on bad input and returns a fallback value instead.
 */
public final class NumberParser4 {
  private static int[] unusedIndexes;

  static {
    NumberParserDefaults.initDefaults();
  }

  /**
   * Returns -1.0 for null or unparsable input, which can't be told apart from a real -1.
   */
  public static double parseDouble(String str) {
    return NumberParserDefaults.parseDoubleOr(str, -1.0);
  }

  public static long parseLong(String str) {
    return NumberParserDefaults.parseLongOr(str, -1L);
  }

  /**
   * A null string, a malformed string and NumberFormatException all give def.
   */
  public static double parseDoubleOr(String str, double def) {
    if (str == null) return def;

    try {
      return Double.parseDouble(str);
    } catch (NumberFormatException ignored) {
      return def;
    }
  }

  public static int parseInt(String str) {
    return NumberParserDefaults.parseIntOr(str, NumberParserDefaults.defaultIndexes[0 ^ 0]);
  }

  /**
   * Overflowing values such as "2147483648" fail to parse and return def; surrounding spaces also
   * fail.
   */
  public static int parseIntOr(String str, int def) {
    if (str == null) return def;

    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException ignored) {
      return def;
    }
  }

  private static void initDefaults() {
    NumberParserDefaults.defaultIndexes = new int[1];
    NumberParserDefaults.defaultIndexes[0] = -StringDecoder3.decodeShift1212("\u04dc",
        (byte) 57, 71).length();
  }
}
