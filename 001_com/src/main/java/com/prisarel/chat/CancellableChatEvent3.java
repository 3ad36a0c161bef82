/*
 * Contract for wrapped objects exposing priority, firing, handled and cancelled state.
 */
package com.prisarel.chat;

public interface CancellableChatEvent3 extends ObjectWrapper {

  int getPriority();

  void fire();

  boolean isHandled();

  boolean isCancelled();
}
