package com.prisarel.chat;

public final class TextDecoder {

  public static String shiftBack(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (127 + i));
    }
    return new String(result);
  }

  public static String shiftBackLarge(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (1212 + i));
    }
    return new String(result);
  }

  public static String shiftBackLargeAlt(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (1212 + i));
    }
    return new String(result);
  }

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
      newChars[++i] = (char) (c - (abs + i));
    }

    return new String(newChars);
  }

  public static String shiftBackSmall(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (127 + i));
    }
    return new String(result);
  }

  public static String shiftBack949(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (949 + i));
    }
    return new String(result);
  }

  public static String shiftBackAlt949(String input, byte key, int expectedNameHash) {
    char[] result = new char[input.length()];
    int i = -1;
    for (char c : input.toCharArray()) {
      result[++i] = (char) (c - (949 + i));
    }
    return new String(result);
  }
}
