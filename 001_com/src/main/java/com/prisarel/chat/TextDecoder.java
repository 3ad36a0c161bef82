/*
 * Static text helpers that share the signature (text, byte key, int hash). Several shift every
 * character down by a fixed base plus its position and ignore key and hash. shiftBackByCaller
 * takes its shift from key and the calling class, and returns null when the name hash it is given
 * doesn't match. The rest return their input unchanged.
 */
package com.prisarel.chat;

public final class TextDecoder {

  /**
   * Subtracts 127 + index from each character. For example, a char of value 200 at index 2 becomes
   * 200 - 129 = 71. Results below zero wrap around in the char cast, so 100 at index 0 becomes
   * 65509.
   */
  public static String shiftBack(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (127 + i));
    }
    return new String(result);
  }

  /**
   * Same scheme with base 1212: a char of value 1300 at index 0 becomes 88.
   */
  public static String shiftBackLarge(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (1212 + i));
    }
    return new String(result);
  }

  /**
   * Same base and result as shiftBackLarge.
   */
  public static String shiftBackLargeAlt(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (1212 + i));
    }
    return new String(result);
  }

  /**
   * Returns null unless the hash of the method name in stack frame 1 equals expectedNameHash.
   * Otherwise the shift base is key plus the class name's length and hashCode from frame 2, taken
   * as an absolute value, so the same input decodes differently for each calling class.
   */
  public static String shiftBackByCaller(String input, byte key, int expectedNameHash) {
    // Anti-Tampering
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    if (trace[1].getMethodName().hashCode() != expectedNameHash) {
      return null;
    }

    long result = key;

    StackTraceElement caller = trace[2];

    // Class-specific arithmetic
    String callerClass = caller.getClassName();
    result += (long) (callerClass.length() + (callerClass != null ? callerClass : "").hashCode());

    char[] newChars = new char[input.length()];
    int i = -1;
    long abs = result < 0 ? -result : result;
    for (char c : input.toCharArray()) {
      // The subtraction happens in long arithmetic, and the char cast keeps only its low 16 bits.
      newChars[++i] = (char) (c - (abs + i));
    }

    return new String(newChars);
  }

  /**
   * Same scheme and base as shiftBack.
   */
  public static String shiftBackSmall(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (127 + i));
    }
    return new String(result);
  }

  /**
   * Same scheme with base 949: a char of value 1000 at index 1 becomes 50.
   */
  public static String shiftBack949(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (949 + i));
    }
    return new String(result);
  }

  /**
   * Same base and result as shiftBack949.
   */
  public static String shiftBackAlt949(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (949 + i));
    }
    return new String(result);
  }

    /**
     * Returns text as given; key and hash are ignored, as in every pass-through method below.
     */
    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBack(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBackLargeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftLargeFix(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String part(String text, byte key, int hash) {
        return text;
    }

    public static String shift(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String token(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unwrap(String text, byte key, int hash) {
        return text;
    }
}
