/*
 * Declares overloads that schedule a Consumer or Runnable with an optional delay, repeat and
 * TimeUnit, each returning a TaskHandle. Every overload without a TimeUnit is a default that
 * forwards to its TimeUnit counterpart, so implementations supply only the abstract forms and
 * shutdown.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface TaskScheduler {

  void shutdown();

  /**
   * Consumer overloads hand the callback a TaskHandle, while Runnable overloads do not.
   * retainOnReload is passed through unchanged by every default method.
   */
  TaskHandle schedule(boolean retainOnReload, Consumer<TaskHandle> runnable, long delay, long repeat, TimeUnit unit);

  /**
   * Delay and repeat are taken as milliseconds here, so a delay of 500 and a repeat of 1000
   * forward as 500, 1000, TimeUnit.MILLISECONDS.
   */
  default TaskHandle schedule(boolean retainOnReload, Consumer<TaskHandle> runnable, long delay, long repeat) {
    return schedule(retainOnReload, runnable, delay, repeat, TimeUnit.MILLISECONDS);
  }

  TaskHandle schedule(boolean retainOnReload, Runnable runnable, long delay, long repeat, TimeUnit unit);

  default TaskHandle schedule(boolean retainOnReload, Runnable runnable, long delay, long repeat) {
    return schedule(retainOnReload, runnable, delay, repeat, TimeUnit.MILLISECONDS);
  }

  TaskHandle schedule(boolean retainOnReload, Consumer<TaskHandle> runnable, long delay, TimeUnit unit);

  default TaskHandle schedule(boolean retainOnReload, Consumer<TaskHandle> runnable, long delay) {
    return schedule(retainOnReload, runnable, delay, TimeUnit.MILLISECONDS);
  }

  TaskHandle schedule(boolean retainOnReload, Runnable runnable, long delay, TimeUnit unit);

  default TaskHandle schedule(boolean retainOnReload, Runnable runnable, long delay) {
    return schedule(retainOnReload, runnable, delay, TimeUnit.MILLISECONDS);
  }

  /**
   * Takes no delay or unit, and no default method forwards here, so implementations define its
   * timing alone.
   */
  TaskHandle schedule(boolean retainOnReload, Consumer<TaskHandle> runnable);

  TaskHandle schedule(boolean retainOnReload, Runnable runnable);
}
