/*
 * Adapts a java.util.logging Logger to PluginLogger by forwarding each call to a matching logger
 * level.
 */
package com.prisarel.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoggerAdapter2 implements PluginLogger {

    private final Logger logger;

    @Override
    public <T> T getTask() {
        // Unchecked cast; the caller's T must accept a Logger or the assignment fails at the call
        // site.
        return (T) logger;
    }

    @Override
    public void info(String info) {
        logger.info(info);
    }

    @Override
    public void debug(String debug) {
        // Debug text is logged at INFO, so it appears whenever info does.
        logger.info(debug);
    }

    @Override
    public void exception(String description, Throwable throwable) {
        logger.log(Level.SEVERE, description, throwable);
    }

    @Override
    public void warn(String warning) {
        logger.warning(warning);
    }

    @Override
    public void error(String error, Throwable throwable) {
        // Logged at SEVERE with the throwable attached, exactly like exception.
        logger.log(Level.SEVERE, error, throwable);
    }
}
