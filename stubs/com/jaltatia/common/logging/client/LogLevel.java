/*
 * Stand-in for the maker's logging library (com.jaltatia.common.logging), which no registry serves.
 * Its levels are handed on to log4j: FINE is DEBUG, FINEST is TRACE and FINER lies between them.
 */
package com.jaltatia.common.logging.client;

import org.apache.log4j.Level;

public enum LogLevel {
    FATAL(Level.FATAL), ERROR(Level.ERROR), WARN(Level.WARN), INFO(Level.INFO),
    FINE(Level.DEBUG), FINER(new Finer()), FINEST(Level.TRACE);

    private final Level level;

    LogLevel(Level level) {
        this.level = level;
    }

    Level toLog4j() {
        return level;
    }

    private static final class Finer extends Level {
        private static final long serialVersionUID = 1L;

        Finer() {
            super((DEBUG_INT + TRACE_INT) / 2, "FINER", 7);
        }
    }
}
