package com.prisarel.chat;

import lombok.Generated;

import org.slf4j.Logger;

/**
 * Represents a {@link Logger} adapter.
 */
public class LoggerAdapter implements PluginLogger {

    private final Logger logger;

    @Generated
    public LoggerAdapter(Logger logger) {
        this.logger = logger;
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
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void exception(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public <T> T getDelegate() {
        return (T) logger;
    }
}
