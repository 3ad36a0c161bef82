/*
 * Logging operations at five levels; error and warning calls also take a Throwable.
 */
package com.prisarel.chat;

public interface PluginLogger extends CommandSource2 {

  void logError(String message, Throwable error);

  void logWarning(String message, Throwable error);

  void logInfo(String message);

  void logDebug(String message);

  void logTrace(String message);
}
