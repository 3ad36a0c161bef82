package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Start (Bukkit, BungeeCord): the plug-in's log lines reach the host's logger at their own level. */
class PluginLogLevelsTest {

    @Test
    void errorsAreSevereWarningsAreWarningsAndDebugIsInfo() {
        List<Level> levels = new ArrayList<>();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                levels.add(record.getLevel());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ChatLogger chatLogger = new LoggerAdapter2(logger);

        chatLogger.error("could not save", new IllegalStateException());
        chatLogger.warn("slow query", null);
        chatLogger.debug("channel loaded");

        assertEquals(List.of(Level.SEVERE, Level.WARNING, Level.INFO), levels);
    }
}
