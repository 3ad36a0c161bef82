/*
 * Adapts an SLF4J Logger to the ChatLogger interface: each message, with its Throwable where one
 * is given, goes unchanged to the call of the same level on the wrapped logger.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;

@RequiredArgsConstructor
public class LoggerAdapter implements ChatLogger {

    private final Logger logger;

    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    @Override
    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void trace(String msg) {
        logger.trace(msg);
    }

    /**
     * Returns the wrapped SLF4J logger itself; because the cast is unchecked, a caller asking for
     * an unrelated type gets a ClassCastException at its own assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        return (T) logger;
    }
}
