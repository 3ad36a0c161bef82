/*
 * Static string helpers that each take text, a byte key and an int seed. The six decodeShift
 * variants ignore key and seed and subtract a fixed base plus the character index from every char,
 * so the output is as long as the input; each Alt method matches its non-Alt partner. B instead
 * derives its offset from the key and the calling class name, and it runs only when the seed
 * matches its own method name's hash. The seven plain decode methods return their input unchanged.
 */
package com.prisarel.chat;

public final class LengthProbeD {
  public static String decodeShift949(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      // Index 0 loses 949, index 1 loses 950, and so on; the char cast wraps below zero, so 'A'
      // (65) becomes 65 - 949 = -884, stored as 64652.
      chars[i] = (char) (c - (949 + i));
    }
    return new String(chars);
  }

  public static String decodeShift949Alt(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      chars[i] = (char) (c - (949 + i));
    }
    return new String(chars);
  }

  public static String decodeShift1212(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      chars[i] = (char) (c - (1212 + i));
    }
    return new String(chars);
  }

  // only decodes when invoked under its own name; the caller's class name is part of the key
  public static String B(String s, byte key, int seed) {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // Frame 1 is B itself and frame 2 its caller, so a seed other than "B".hashCode(), which is
    // 66, yields null.
    if (stackTrace[1].getMethodName().hashCode() != seed) return null;
    StackTraceElement se = stackTrace[2];
    long key2 = key;
    // Example: key 10 with caller class Foo gives 10 + 3 + 70822 = 70835.
    key2 += se.getClassName().length()
        + (se.getClassName() != null ? se.getClassName() : "").hashCode();
    char[] chars = new char[s.length()];
    int i = -1;
    // The absolute value keeps every mask non-negative; the char cast then keeps only the low 16
    // bits of c minus (key3 + i).
    long key3 = key2 < 0L ? -key2 : key2;
    for (char c : s.toCharArray()) {
      i++;
      long mask = i + key3;
      chars[i] = (char) ((long) c - mask);
    }
    return new String(chars);
  }

  public static String decodeShift127(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      chars[i] = (char) (c - (127 + i));
    }
    return new String(chars);
  }

  public static String decodeShift1212Alt(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      chars[i] = (char) (c - (1212 + i));
    }
    return new String(chars);
  }

  public static String decodeShift127Alt(String s, byte key, int seed) {
    char[] chars = new char[s.length()];
    int i = -1;
    for (char c : s.toCharArray()) {
      i++;
      chars[i] = (char) (c - (127 + i));
    }
    return new String(chars);
  }

    public static String decode(String text, byte key, int hash) {
        // Identity: returns text as given, ignoring key and hash, as do the six methods below.
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDefault(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGroup(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }
}
