/*
 * Single-method contract for any object that exposes a name.
 */
package com.prisarel.chat;

public interface Named10 {
  String getName();
}
