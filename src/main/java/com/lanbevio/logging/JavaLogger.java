/*
 * Adapts the Logger interface to java.util.logging: each call goes unchanged to the wrapped
 * logger, but only while the logging switch is on. The switch starts on. After setLogging(false),
 * every logging call does nothing and isLoggable answers false at every level. logIt turns an
 * integer level and a numbered message into a logp call.
 */
package com.lanbevio.logging;

import java.util.logging.Level;

/**
 * A Logger that hands every call on to a java.util.logging.Logger.
 */
public class JavaLogger implements Logger {

    private final java.util.logging.Logger logger;

    /**
     * Read by every call before the wrapped logger is reached; this switch sits on top of the
     * wrapped logger's own level.
     */
    private boolean logging = true;

    /**
     * Wraps the java.util.logging.Logger of the given name; LoggerUtils creates it so by name.
     */
    public JavaLogger(String name) {
        // java.util.logging.Logger.getLogger returns the one logger of that name, so wrappers
        // built from the same name share it.
        this(java.util.logging.Logger.getLogger(name));
    }

    public JavaLogger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static JavaLogger getLogger(String name) {
        return new JavaLogger(name);
    }

    public static JavaLogger getLogger(java.util.logging.Logger logger) {
        return new JavaLogger(logger);
    }

    /**
     * Returns the wrapped java.util.logging.Logger.
     */
    public java.util.logging.Logger getLogger() {
        return logger;
    }

    public boolean isLoggable(Level level) {
        // Off means false at any level; on defers to the wrapped logger's level.
        return logging && logger.isLoggable(level);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
        if (logging) logger.logp(level, sourceClass, sourceMethod, msg);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1) {
        if (logging) logger.logp(level, sourceClass, sourceMethod, msg, param1);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (logging) logger.logp(level, sourceClass, sourceMethod, msg, params);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
        if (logging) logger.logp(level, sourceClass, sourceMethod, msg, thrown);
    }

    public void entering(String sourceClass, String sourceMethod) {
        if (logging) logger.entering(sourceClass, sourceMethod);
    }

    public void entering(String sourceClass, String sourceMethod, Object param1) {
        if (logging) logger.entering(sourceClass, sourceMethod, param1);
    }

    public void entering(String sourceClass, String sourceMethod, Object[] params) {
        if (logging) logger.entering(sourceClass, sourceMethod, params);
    }

    public void exiting(String sourceClass, String sourceMethod) {
        if (logging) logger.exiting(sourceClass, sourceMethod);
    }

    public void exiting(String sourceClass, String sourceMethod, Object result) {
        if (logging) logger.exiting(sourceClass, sourceMethod, result);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void logIt(Object source, String method, int msgNo, int level, String msg) {
        // Level.parse takes the number as text: 900 gives WARNING, and a number with no known
        // level gives a new level of that value. A null source throws NullPointerException in
        // getLoggerName. msgNo goes boxed as the single parameter.
        logp(Level.parse(String.valueOf(level)), LoggerUtils.getLoggerName(source), method, msg,
                Integer.valueOf(msgNo));
    }
}
