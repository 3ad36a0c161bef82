/*
 * Implements PluginLogger by passing each message, and any throwable, unchanged to the Log4j
 * Logger given to the Lombok-generated constructor.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class LoggerAdapter3 implements com.prisarel.chat.PluginLogger {

    private final Logger logger;

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        logger.warn(message, throwable);
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    /**
     * Returns the wrapped Log4j logger with an unchecked cast, so a caller assigning it to an
     * unrelated type gets a ClassCastException at its own assignment.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getHandle() {
        return (T) logger;
    }

}
