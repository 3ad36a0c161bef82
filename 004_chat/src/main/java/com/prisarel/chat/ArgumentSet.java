/*
 * Holds an array of string values together with a boolean flag, built only through the static
 * factories because the constructor is private; of() uses DEFAULT_FLAG, which is 0, so its flag is
 * false.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ArgumentSet {
  private static int DEFAULT_FLAG;

  private final String[] values;
  private final boolean flagged;

  public static ArgumentSet ofFlagged(boolean flagged, String... values) {
    return new ArgumentSet(values, flagged);
  }

  public static ArgumentSet of(String... values) {
    return ofFlagged(DEFAULT_FLAG != 0, values);
  }

  static {
    DEFAULT_FLAG = (0 >>> 168 | 0 << ~168 + 1) & ~0;
  }
}
