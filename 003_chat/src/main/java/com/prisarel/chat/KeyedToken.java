/*
 * An immutable holder that pairs a string with two long values, all set once by the constructor.
 */
package com.prisarel.chat;

public class KeyedToken {
  final String text;
  final long keyHigh;
  final long keyLow;

  KeyedToken(String text, long keyHigh, long keyLow) {
    this.text = text;
    this.keyHigh = keyHigh;
    this.keyLow = keyLow;
  }
}
