/*
 * Adapts a java.util.logging Logger to ChatLogger2, mapping info, warn and error to INFO, WARNING
 * and SEVERE; the overloads that take a Throwable pass it on as the log record's cause.
 */
package com.prisarel.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JulChatLogger implements ChatLogger2 {

    private final Logger logger;

    public JulChatLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void info(String msg) {
        this.logger.info(msg);
    }

    @Override
    public void warn(String msg) {
        this.logger.warning(msg);
    }

    @Override
    public void error(String msg, Throwable cause) {
        this.logger.log(Level.SEVERE, msg, cause);
    }

    @Override
    public void error(String msg) {
        this.logger.severe(msg);
    }

    @Override
    public void warn(String msg, Throwable cause) {
        this.logger.log(Level.WARNING, msg, cause);
    }

    @Override
    public <T> T getLogger() {
        // Unchecked cast to whatever type the caller expects; a wrong type fails at the caller.
        return (T)this.logger;
    }
}
