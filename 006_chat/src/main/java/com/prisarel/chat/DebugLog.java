package com.prisarel.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plug-in's log: the core hands it the platform logger when the plug-in loads
 * ({@link CallSiteStrings2#startPlugin()}); until then lines go to standard error. It also holds
 * the console filters the log filters ask ({@link ChatLogFilter}, {@link ConsoleLogFilter}). Its
 * callers name it DebugLog or ErrorLogger; no folder held it, so it is written from their calls.
 */
public final class DebugLog {

    private static final List<MessageFilter> FILTERS = new CopyOnWriteArrayList<>();
    private static volatile ChatLogger logger;
    private static volatile boolean debug;

    private DebugLog() {
    }

    static void setLogger(ChatLogger chatLogger) {
        logger = chatLogger;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static List<MessageFilter> getFilters() {
        return FILTERS;
    }

    public static void info(String message) {
        if (logger != null) {
            logger.info(message);
        } else {
            System.err.println(message);
        }
    }

    public static void notice(String message) {
        info(message);
    }

    public static void log(String message) {
        info(message);
    }

    public static void log(String message, Throwable error) {
        error(message, error);
    }

    public static void warn(String message) {
        warn(message, null);
    }

    public static void warn(String message, Throwable error) {
        if (logger != null) {
            logger.warn(message, error);
        } else {
            System.err.println(message);
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    public static void error(String message) {
        error(message, null);
    }

    public static void error(String message, Throwable error) {
        if (logger != null) {
            logger.error(message, error);
        } else {
            System.err.println(message);
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    public static void logError(String message, Throwable error) {
        error(message, error);
    }

    public static void debug(String message) {
        if (debug) {
            if (logger != null) {
                logger.debug(message);
            } else {
                System.err.println(message);
            }
        }
    }
}
