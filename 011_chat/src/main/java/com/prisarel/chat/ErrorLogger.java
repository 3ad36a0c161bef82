package com.prisarel.chat;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The chat core's static log (its callers also name it ChatLogger2 and ConsoleLogger): info, warning,
 * error and debug lines, each message formatted with its arguments, and the filter rules that the
 * log filters (LogMessageFilter, ChatLogFilter) ask before a line is printed.
 */
public final class ErrorLogger {

    private static final List<MessageFilter> FILTERS = new CopyOnWriteArrayList<>();
    private static volatile Logger logger = Logger.getLogger("nChat");
    private static volatile boolean debug;

    private ErrorLogger() {
    }

    /** Sets where the lines go (the plug-in's own logger, when it has one) and whether debug lines show. */
    public static void install(Object plugin, boolean jsonBroadcast, boolean debugEnabled) {
        if (plugin != null) {
            try {
                Object own = plugin.getClass().getMethod("getLogger").invoke(plugin);
                if (own instanceof Logger) {
                    logger = (Logger) own;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // no logger of its own: keep the default one
            }
        }
        debug = debugEnabled;
    }

    public static List<MessageFilter> rules() {
        return FILTERS;
    }

    public static List<MessageFilter> getFilters() {
        return FILTERS;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static void log(String message, Object... args) {
        write(Level.INFO, message, null, args);
    }

    public static void log(String message, Throwable error, Object... args) {
        write(Level.SEVERE, message, error, args);
    }

    public static void info(String message, Object... args) {
        write(Level.INFO, message, null, args);
    }

    public static void logInfo(String message, Object... args) {
        write(Level.INFO, message, null, args);
    }

    public static void warn(String message, Object... args) {
        write(Level.WARNING, message, null, args);
    }

    public static void warn(String message, Throwable error, Object... args) {
        write(Level.WARNING, message, error, args);
    }

    public static void warning(String message, Object... args) {
        write(Level.WARNING, message, null, args);
    }

    public static void logWarning(String message, Object... args) {
        write(Level.WARNING, message, null, args);
    }

    public static void logWarning(String message, Throwable error, Object... args) {
        write(Level.WARNING, message, error, args);
    }

    public static void error(String message, Object... args) {
        write(Level.SEVERE, message, null, args);
    }

    public static void error(String message, Throwable error, Object... args) {
        write(Level.SEVERE, message, error, args);
    }

    public static void logError(String message, Throwable error, Object... args) {
        write(Level.SEVERE, message, error, args);
    }

    public static void debug(String message, Object... args) {
        if (debug) {
            write(Level.INFO, message, null, args);
        }
    }

    public static void logDebug(String message, Object... args) {
        debug(message, args);
    }

    private static void write(Level level, String message, Throwable error, Object... args) {
        String text = format(message, args);
        if (error == null) {
            logger.log(level, text);
        } else {
            logger.log(level, text, error);
        }
    }

    static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
