/*
 * Callback contract with a single no-argument hook that implementers supply.
 */
package com.prisarel.chat;

public interface SingleCallback {

  void handle();
}
