/*
 * Declares scheduling of Runnable or Consumer<ConnectionHandle> bodies, each call returning a
 * ConnectionHandle, plus cancelAll. Default methods add TimeUnit.MILLISECONDS to the forms taking
 * one or two longs, so an implementation supplies cancelAll, the two schedule forms without times
 * and the four forms with an explicit TimeUnit.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface TaskScheduler {

  void cancelAll();

  ConnectionHandle schedule(boolean paramBoolean, Runnable paramRunnable);
  
  /**
   * One long is read as milliseconds: schedule(b, r, 500) becomes schedule(b, r, 500,
   * MILLISECONDS).
   */
  default ConnectionHandle schedule(boolean paramBoolean, Runnable paramRunnable, long paramLong) {
    return schedule(paramBoolean, paramRunnable, paramLong, TimeUnit.MILLISECONDS);
  }
  
  ConnectionHandle schedule(boolean paramBoolean, Consumer<ConnectionHandle> paramConsumer);
  
  default ConnectionHandle schedule(boolean paramBoolean, Consumer<ConnectionHandle> paramConsumer, long paramLong) {
    return schedule(paramBoolean, paramConsumer, paramLong, TimeUnit.MILLISECONDS);
  }
  
  /**
   * Both longs are forwarded unchanged, in their order, with MILLISECONDS as the unit.
   */
  default ConnectionHandle schedule(boolean paramBoolean, Consumer<ConnectionHandle> paramConsumer, long paramLong1, long paramLong2) {
    return schedule(paramBoolean, paramConsumer, paramLong1, paramLong2, TimeUnit.MILLISECONDS);
  }
  
  ConnectionHandle schedule(boolean paramBoolean, Consumer<ConnectionHandle> paramConsumer, long paramLong1, long paramLong2, TimeUnit paramTimeUnit);
  
  ConnectionHandle schedule(boolean paramBoolean, Consumer<ConnectionHandle> paramConsumer, long paramLong, TimeUnit paramTimeUnit);
  
  default ConnectionHandle schedule(boolean paramBoolean, Runnable paramRunnable, long paramLong1, long paramLong2) {
    return schedule(paramBoolean, paramRunnable, paramLong1, paramLong2, TimeUnit.MILLISECONDS);
  }
  
  ConnectionHandle schedule(boolean paramBoolean, Runnable paramRunnable, long paramLong1, long paramLong2, TimeUnit paramTimeUnit);
  
  ConnectionHandle schedule(boolean paramBoolean, Runnable paramRunnable, long paramLong, TimeUnit paramTimeUnit);
  
}
