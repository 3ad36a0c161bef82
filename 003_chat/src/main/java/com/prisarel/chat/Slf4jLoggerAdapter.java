/*
 * Forwards each PluginLogger2 call to a wrapped SLF4J Logger, keeping the level except debug,
 * which is written at info level.
 */
package com.prisarel.chat;

import org.slf4j.Logger;

public class Slf4jLoggerAdapter implements PluginLogger2 {
   private final Logger logger;

   @Override
   public void logWarning(String message, Throwable throwable) {
      this.logger.warn(message, throwable);
   }

   @Override
   public void logDebug(String message) {
      this.logger.info(message);
   }

   @Override
   public void logInfo(String message) {
      this.logger.info(message);
   }

   @Override
   public <T> T unwrap() {
      // The cast is unchecked, so a caller asking for a type the Logger isn't gets a
      // ClassCastException where the result is assigned.
      return (T)this.logger;
   }

   @Override
   public void logTrace(String message) {
      this.logger.trace(message);
   }

   @Override
   public void logError(String message, Throwable throwable) {
      this.logger.error(message, throwable);
   }

   public Slf4jLoggerAdapter(Logger logger) {
      this.logger = logger;
   }
}
