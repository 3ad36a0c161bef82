/*
 * Forwards plugin log calls to one SLF4J logger, with debug written at info level and severe at
 * warn level.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;

@RequiredArgsConstructor
public class Slf4jLoggerAdapter implements PluginLogHandler {
  private final Logger logger;

  @Override
  @SuppressWarnings("unchecked")
  public <T> T supply() {
    // The unchecked cast means a caller asking for any type other than Logger gets a
    // ClassCastException at its own assignment.
    return (T) logger;
  }

  @Override
  public void debug(String message) {
    logger.info(message);
  }

  @Override
  public void info(String message) {
    logger.info(message);
  }

  @Override
  public void warning(String message) {
    logger.warn(message);
  }

  @Override
  public void severe(String message, Throwable throwable) {
    logger.warn(message, throwable);
  }

  @Override
  public void error(String message, Throwable throwable) {
    logger.error(message, throwable);
  }
}
