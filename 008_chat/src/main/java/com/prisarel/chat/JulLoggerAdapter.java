/*
 * Adapts a java.util.logging Logger to PluginLogger by mapping warn to the WARNING level and error
 * to SEVERE; the cause variants pass the throwable through with the message.
 */
package com.prisarel.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class JulLoggerAdapter implements PluginLogger {
  private final Logger logger;

  @Override
  public void info(String message) {
    this.logger.info(message);
  }

  @Override
  public void warn(String message) {
    this.logger.warning(message);
  }

  @Override
  public void warnWithCause(String message, Throwable throwable) {
    this.logger.log(Level.WARNING, message, throwable);
  }

  @Override
  public <T> T getHandle() {
    // The cast is unchecked, so a caller asking for any type that Logger cannot be assigned to
    // gets a ClassCastException at its own assignment.
    return (T) this.logger;
  }

  @Override
  public void error(String message) {
    this.logger.severe(message);
  }

  @Override
  public void errorWithCause(String message, Throwable throwable) {
    this.logger.log(Level.SEVERE, message, throwable);
  }
}
