package com.prisarel.chat;

/**
 * Static string transforms that take text, a byte and an int. Most lower each character by a fixed
 * base plus its index. decodeKeyed instead derives the shift from the calling class and returns
 * null unless mask matches its own method-name hash. The last five return the text unchanged.
 */
public final class MarkerCodec {

  /**
   * The first character drops by 949, the second by 950, and so on. extraKey and mask are unused.
   */
  public static String decodeShift949(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (949 + i));
    }
    return new String(tmp);
  }
  /**
   * Same arithmetic as decodeShift949.
   */
  public static  String decodeShift949Alt(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (949 + i));
    }
    return new String(tmp);
  }
  public static  String decodeKeyed(String text, byte extraKey, int mask) {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // Element 1 is decodeKeyed's own frame, so a mask other than the hash of that method name
    // yields null.
    if (stackTrace[1].getMethodName().hashCode() != mask) {
      return null;
    }
    // Element 2 is the caller, whose class name sets the shift.
    StackTraceElement prevElement = stackTrace[2];
    long tmp1 = extraKey;
    // The shift is extraKey plus the caller's class-name length plus its hashCode, summed in a
    // long.
    tmp1 = tmp1 + (prevElement.getClassName().length() + ((prevElement.getClassName() != null ? prevElement.getClassName() : "").hashCode()));
    char[] tmp = new char[text.length()];
    int i = -1;
    // Taking the absolute value keeps the shift non-negative. The sum is far below the long range,
    // so negating it cannot overflow.
    tmp1 = tmp1 < 0 ? -tmp1 : tmp1;
    for (char ch : text.toCharArray()) {
      ++i;
      // The cast to char keeps only the low 16 bits, so large shifts wrap around.
      tmp[i] = (char) (ch - (i + tmp1));
    }
    return new String(tmp);
  }
  /**
   * Each character drops by 127 plus its index. The arguments other than text are unused.
   */
  public static  String decodeShift127(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (127 + i));
    }
    return new String(tmp);
  }
  /**
   * Each character drops by 1212 plus its index.
   */
  public static  String decodeShift1212(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (1212 + i));
    }
    return new String(tmp);
  }
  /**
   * Same arithmetic as decodeShift1212.
   */
  public static  String decodeShift1212Alt(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (1212 + i));
    }
    return new String(tmp);
  }
  /**
   * Same arithmetic as decodeShift127.
   */
  public static  String decodeShift127Alt(String text, byte extraKey, int mask) {
    char[] tmp = new char[text.length()];
    int i = -1;
    for (char ch : text.toCharArray()) {
      ++i;
      tmp[i] = (char) (ch - (127 + i));
    }
    return new String(tmp);
  }

    /**
     * This and the next four methods return text unchanged and ignore key and hash.
     */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSplit(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
