/*
 * Adapts a Log4j Logger, supplied through the Lombok-generated constructor, to the ChatLogger
 * interface by forwarding messages and throwables to it.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class Log4jLogger implements ChatLogger {

    private final Logger logger;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T provide() {
        // Returns the wrapped Logger cast to whatever type the caller expects; a mismatched type
        // fails only at the caller's assignment, with a ClassCastException.
        return (T) logger;
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String mex, Throwable throwable) {
        logger.warn(mex, throwable);
    }

    @Override
    public void error(String mex, Throwable throwable) {
        logger.error(mex, throwable);
    }

    @Override
    public void debug(String message) {
        logger.info(message);
    }

    @Override
    public void trace(String message) {
        logger.trace(message);
    }
}
