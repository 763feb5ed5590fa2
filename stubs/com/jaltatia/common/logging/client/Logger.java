/*
 * Stand-in for the maker's logging library (com.jaltatia.common.logging), which no registry serves.
 * A Logger hands each event on to the log4j logger of the same name, with its product type and
 * process name in front of the message.
 */
package com.jaltatia.common.logging.client;

import java.util.TimeZone;

public class Logger {

    private final org.apache.log4j.Logger log4j;
    private String productType;
    private String processName;

    private Logger(org.apache.log4j.Logger log4j) {
        this.log4j = log4j;
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public void setLogProductType(String productType) {
        this.productType = productType;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setTimeZone(TimeZone timeZone) {
        // log4j's layout formats the time; the zone is the JVM's
    }

    public void setLevel(LogLevel level) {
        log4j.setLevel(level.toLog4j());
    }

    public boolean isEnabledFor(LogLevel level) {
        return log4j.isEnabledFor(level.toLog4j());
    }

    private void log(LogLevel level, Object message, Throwable t) {
        if (isEnabledFor(level)) {
            String prefix = productType == null ? "" : "[" + productType + "/" + processName + "] ";
            log4j.log(Logger.class.getName(), level.toLog4j(), prefix + message, t);
        }
    }

    public void fatal(Object message) { log(LogLevel.FATAL, message, null); }
    public void fatal(Object message, Throwable t) { log(LogLevel.FATAL, message, t); }
    public void error(Object message) { log(LogLevel.ERROR, message, null); }
    public void error(Object message, Throwable t) { log(LogLevel.ERROR, message, t); }
    public void warn(Object message) { log(LogLevel.WARN, message, null); }
    public void warn(Object message, Throwable t) { log(LogLevel.WARN, message, t); }
    public void info(Object message) { log(LogLevel.INFO, message, null); }
    public void info(Object message, Throwable t) { log(LogLevel.INFO, message, t); }
    public void fine(Object message) { log(LogLevel.FINE, message, null); }
    public void fine(Object message, Throwable t) { log(LogLevel.FINE, message, t); }
    public void finer(Object message) { log(LogLevel.FINER, message, null); }
    public void finer(Object message, Throwable t) { log(LogLevel.FINER, message, t); }
    public void finest(Object message) { log(LogLevel.FINEST, message, null); }
    public void finest(Object message, Throwable t) { log(LogLevel.FINEST, message, t); }
}
