package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class Log4jLogger implements PluginLogger {

    private final Logger logger;

    @Override
    public void warn(String message, Throwable e) {
        logger.warn(message, e);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getLogger() {
        return (T) logger;
    }

    @Override
    public void error(String message, Throwable e) {
        logger.error(message, e);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }
}
