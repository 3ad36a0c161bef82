/*
 * Adapts an SLF4J logger to PluginLogger by passing each message, and any throwable, to the
 * matching SLF4J level.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;

/**
 * Lombok generates a constructor taking the single final logger field.
 */
@RequiredArgsConstructor
public class PluginLogger2 implements PluginLogger {

  private final Logger logger;

  @Override
  public void error(String string, Throwable throwable) {
    this.logger.error(string, throwable);
  }

  @Override
  public void info(String string) {
    this.logger.info(string);
  }

  /**
   * The cast is unchecked, so a wrong T only fails with ClassCastException where the caller uses
   * the result.
   */
  @Override
  public <T> T getHandle() {
    return (T)this.logger;
  }

  @Override
  public void error(String string) {
    this.logger.error(string);
  }

  @Override
  public void warn(String string, Throwable throwable) {
    this.logger.warn(string, throwable);
  }

  @Override
  public void warn(String string) {
    this.logger.warn(string);
  }
}
