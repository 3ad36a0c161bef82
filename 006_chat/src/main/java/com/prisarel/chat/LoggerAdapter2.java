/*
 * Adapts a java.util.logging Logger to ChatLogger: info, debug and trace all log at INFO, while
 * warn and error log at WARNING and SEVERE with the throwable attached.
 */
package com.prisarel.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor taking the final logger.
 */
@RequiredArgsConstructor
public class LoggerAdapter2 implements ChatLogger {

    private final Logger logger;

    @Override
    public void info(String message) {
        this.logger.info(message);
    }

    @Override
    public void debug(String message) {
        this.logger.info(message);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        this.logger.log(Level.WARNING, message, throwable);
    }

    @Override
    public void error(String message, Throwable throwable) {
        this.logger.log(Level.SEVERE, message, throwable);
    }

    @Override
    public void trace(String message) {
        this.logger.info(message);
    }

    @Override
    public <T> T provide() {
        // The unchecked cast means asking for a type other than Logger fails with
        // ClassCastException in the caller.
        return (T) this.logger;
    }
}
