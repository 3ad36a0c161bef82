/*
 * Contract for a startable task that exposes its Runnable, enabled flag and priority.
 */
package com.prisarel.chat;

public interface TaskHandler extends ObjectWrapper {

  void start();

  Runnable getTask();

  boolean isEnabled();

  int getPriority();
}
