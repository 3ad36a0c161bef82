package com.prisarel.chat;

/**
 * Logger abstraction interface used by the plugin API.
 */
public interface PluginLogger2 extends Unwrappable {

    /**
     * Logs an error message along with an exception.
     *
     * @param string the error message to be logged
     * @param e      the exception associated with the error
     */
    void logError(String string, Throwable e);

    /**
     * Logs an informational message.
     *
     * @param string the message to be logged
     */
    void logInfo(String string);

    /**
     * Logs a warning message along with an exception.
     *
     * @param string the warning message to be logged
     * @param e      the exception associated with the warning
     */
    void logWarning(String string, Throwable e);

    /**
     * Logs a debugging message.
     *
     * @param string the debugging message to be logged
     */
    void logDebug(String string);

    /**
     * Logs a detailed trace message.
     *
     * @param string the trace message to be logged
     */
    void logTrace(String string);
}
