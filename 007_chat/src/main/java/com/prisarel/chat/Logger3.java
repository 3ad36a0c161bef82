/*
 * Five level-named logging methods, warn and error taking a Throwable, on top of ValueProvider.
 */
package com.prisarel.chat;

/**
 * Interface de logger simplificada.
 */
public interface Logger3 extends ValueProvider {

    void debug(String message);

    void info(String message);

    void warn(String message, Throwable e);

    void error(String message, Throwable e);

    void trace(String message);
}
