/*
 * Callback contract with two separate hooks that implementers supply.
 */
package com.prisarel.chat;

public interface DualCallback {

  void handleFirst();

  void handleSecond();
}
