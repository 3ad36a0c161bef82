// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.loader.interfaces;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A plug-in's log: info, errors, and debug lines shown only while debug is on. */
public interface LoggingProvider {
    void info(String message);

    void severe(String message);

    void error(String message);

    void debug(String message);

    void setDebug(boolean debug);

    /** A provider writing to the java.util.logging logger of the given name. */
    static LoggingProvider of(String name) {
        Logger logger = Logger.getLogger(name);
        return new LoggingProvider() {
            private boolean debug;

            public void info(String message) { logger.info(message); }

            public void severe(String message) { logger.severe(message); }

            public void error(String message) { logger.log(Level.SEVERE, message); }

            public void debug(String message) { if (debug) logger.info("[debug] " + message); }

            public void setDebug(boolean debug) { this.debug = debug; }
        };
    }
}
