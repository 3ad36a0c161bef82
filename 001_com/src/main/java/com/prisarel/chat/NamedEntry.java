/*
 * Single-method contract for anything that reports a String name.
 */
package com.prisarel.chat;

public interface NamedEntry {
  String getName();
}
