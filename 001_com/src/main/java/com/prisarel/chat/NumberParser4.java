/*
 * Converts strings to long, double or int without throwing, returning a fallback for null or
 * unparseable input. The variants without a fallback use -1 for long and double, while the int
 * fallback is read from a one-slot table that the static initializer fills.
 */
package com.prisarel.chat;

public final class NumberParser4 {
    static int[] defaultIndexes;

  private static int[] unusedIndexes;

  static {
    // Runs once at class load, before any parseInt call reads defaultIndexes[0].
    NumberParser4.initDefaults();
  }

  public static double parseDouble(String str) {
    return NumberParser4.parseDoubleOr(str, -1.0);
  }

  public static long parseLong(String str) {
    return NumberParser4.parseLongOr(str, -1L);
  }

  private static long parseLongOr(String str, long def) {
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

  public static int parseInt(String str) {
    // Index 0 ^ 0 evaluates to 0, the only slot of defaultIndexes.
    return NumberParser4.parseIntOr(str, NumberParser4.defaultIndexes[0 ^ 0]);
  }

  public static int parseIntOr(String str, int def) {
    if (str == null) return def;

    // Out-of-range input also throws NumberFormatException, so "99999999999" returns def.
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException ignored) {
      return def;
    }
  }

  private static void initDefaults() {
    NumberParser4.defaultIndexes = new int[1];
    // Stores the negated length of the decoded string, so the int fallback is zero or negative.
    NumberParser4.defaultIndexes[0] = -LegacyStringDecoder3.decodeShift1212("\u04dc",
        (byte) 57, 71).length();
  }
}
