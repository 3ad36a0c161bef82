/*
 * Declares leveled logging calls, with throwables for errors and warnings, on top of
 * ValueProvider.
 */
package com.prisarel.chat;

public interface ChatLogger extends ValueProvider {

  void info(String message);

  void error(String message, Throwable throwable);

  void warn(String message, Throwable throwable);

  void debug(String message);

  void trace(String message);
}
