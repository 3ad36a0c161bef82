/*
 * Wraps a Log4j logger behind the Logger3 interface, passing each message and throwable to the
 * wrapped logger.
 */
package com.prisarel.chat;

import org.apache.logging.log4j.Logger;

public class LoggerAdapter implements Logger3 {
  private final Logger logger;

  public LoggerAdapter(Logger logger) {
    this.logger = logger;
  }

  @Override
  public void debug(String message) {
    logger.info(message);
  }

  @Override
  public void trace(String message) {
    logger.trace(message);
  }

  @Override
  public void warn(String message, Throwable throwable) {
    logger.warn(message, throwable);
  }

  @Override
  public void error(String message, Throwable throwable) {
    logger.error(message, throwable);
  }

  @Override
  public void info(String message) {
    logger.info(message);
  }

  /**
   * Returns the wrapped Log4j logger through an unchecked cast, so a caller asking for any other
   * type gets a ClassCastException where the result is assigned.
   */
  @Override
  public <T> T getValue() {
    return (T) logger;
  }
}
