/*
 * Adapts an SLF4J Logger to the ChatLogger2 interface by forwarding each call to the wrapped
 * logger, passing messages and throwables through unchanged.
 */
package com.prisarel.chat;

import org.slf4j.Logger;

public class Slf4jLoggerAdapter implements ChatLogger2 {

    private final Logger logger;

    public Slf4jLoggerAdapter(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void trace(String message) {
        logger.trace(message);
    }

    @Override
    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    @Override
    public void debug(String message) {
        logger.info(message);
    }

    @Override
    public <T> T getValue() {
        // The cast to T is unchecked, so a caller asking for any type other than the Logger gets a
        // ClassCastException where it uses the result.
        return (T) logger;
    }

    @Override
    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    @Override
    public void info(String s) {
        logger.info(s);
    }
}
