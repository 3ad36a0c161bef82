package com.prisarel.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The console log of the older plug-in form: debug, warning and error lines, and errors with their
 * stack trace. The listeners are the filters whose matching lines the console log filter replaces.
 */
public final class LegacyChatMessenger {

    private static final Logger logger = Logger.getLogger("nChat");
    private static final List<LegacyMessageFilter> listeners = new CopyOnWriteArrayList<>();

    private LegacyChatMessenger() {
    }

    public static List<LegacyMessageFilter> getListeners() {
        return listeners;
    }

    public static void debug(String message) {
        logger.info(message);
    }

    public static void sendFormatted(String message) {
        logger.info(message);
    }

    public static void warn(String message) {
        logger.warning(message);
    }

    public static void error(String message) {
        logger.severe(message);
    }

    public static void logError(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    public static void logException(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
