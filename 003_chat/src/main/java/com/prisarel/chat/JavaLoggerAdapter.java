package com.prisarel.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the plugin's log levels onto java.util.logging levels.
 */
public class JavaLoggerAdapter implements PluginLogger2 {

    private final Logger logger;
    
    public JavaLoggerAdapter(Logger logger) {
        this.logger = logger;
    }
    
    @Override
    public <T> T unwrap() {
        return (T) this.logger;
    }

    @Override
    public void logTrace(String message) {
        // Trace is written at INFO, debug at INFO and info at INFO.
        this.logger.info(message);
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
    public void logWarning(String message, Throwable cause) {
        this.logger.log(Level.WARNING, message, cause);
    }

    @Override
    public void logError(String message, Throwable cause) {
        this.logger.log(Level.SEVERE, message, cause);
    }
}
