package com.lanbevio.util;

import com.lanbevio.logging.JavaLogger;
import com.lanbevio.logging.Logger;
import com.lanbevio.logging.LoggerUtils;

import java.util.logging.Level;

/**
 * Utility class for retrieval and usage of Loggers.
 *
 */
public final class ISISLogger {
    /**
     * Only static methods; no instances.
     */
    private ISISLogger() {
    }

    /**
     * Returns the global logger.
     *
     * @return a Logger
     */
    public static Logger getLogger() {
        try {
            // Fetched and switched on afresh on every call.
            Logger logger =
                    LoggerUtils.getGlobalLogger("com.lanbevio", "1.0", "com.lanbevio.logging.JavaLogger");
            logger.setLogging(true);
            return logger;
        } catch (Exception ex) {
            System.err.println("Could not create logger");
            ex.printStackTrace();
            // Returns null on failure, so callers must check the result before using it.
            return null;
        }
    }

    /**
     * Returns a logger named as in {@link LoggerUtils#getLoggerName}.
     *
     * @param sourceObject the name of the logger will be based on the class of this object
     *
     * @return a Logger
     */
    public static Logger getLogger(Object sourceObject) {
       // Returns a plain logger, so callers pass the class and method names themselves, as the
       // helpers below do.
       return JavaLogger.getLogger(LoggerUtils.getLoggerName(sourceObject));
    }

    /**
     * Returns a logger named as in {@link LoggerUtils#getLoggerName}.
     *
     * @param sourceObject the name of the logger will be based on the class of this object
     * @param sourceMethod the method name to be associated with log output from this logger.
     *
     * @return a MethodLogger
     */
    public static MethodLogger getLogger(Object sourceObject, String sourceMethod) {
        String name = LoggerUtils.getLoggerName(sourceObject);
        // The MethodLogger carries the class and method name, so callers need not repeat them for
        // each message.
        return MethodLogger.getLogger(java.util.logging.Logger.getLogger(name), getClassName(sourceObject),
                       sourceMethod);
    }

   /**
    * Obtains the class name from an object.
    *
    * @param object the object, or class, to get class name from
    *
    * @return the class name
    */
    private static final String getClassName(final Object object) {
        // get the calling class name
        final Class c;
        // Passing a Class lets static code log as that class, e.g. ISISLogger.info(Foo.class,
        // "run", msg). An instance logs under its runtime class, which may be a subclass. A null
        // argument throws NullPointerException.
        if (object instanceof java.lang.Class) {
            c = (java.lang.Class) object;
        } else {
            c = object.getClass();
        }
        return c.getName();
    }


    /**
     * These helpers fetch the logger through Loggers on every call and record sourceMethod as the
     * source method.
     */
    public static void log(final Level level, final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(level,
                getClassName(sourceObject), sourceMethod, msg);
    }

    /**
     * param1 fills the {0} placeholder in msg.
     */
    public static void log(final Level level, final Object sourceObject,
            final String sourceMethod, final String msg, final Object param1) {
        Loggers.getLogger(sourceObject).logp(level,
                getClassName(sourceObject), sourceMethod, msg, param1);
    }

    /**
     * params fill {0}, {1} and so on, in order.
     */
    public static void log(final Level level, final Object sourceObject,
            final String sourceMethod, final String msg, final Object[] params) {
        Loggers.getLogger(sourceObject).logp(level,
                getClassName(sourceObject), sourceMethod, msg, params);
    }

    public static void log(final Level level, final Object sourceObject,
            final String sourceMethod, final String msg, final Throwable thrown) {
        Loggers.getLogger(sourceObject).logp(level,
                getClassName(sourceObject), sourceMethod, msg, thrown);
    }

    public static final void entering(final Object sourceObject,
            final String sourceMethod) {
        Loggers.getLogger(sourceObject).entering(
                getClassName(sourceObject), sourceMethod);
    }

    public static void entering(final Object sourceObject,
            final String sourceMethod, final Object param1) {
        Loggers.getLogger(sourceObject).entering(
                getClassName(sourceObject), sourceMethod, param1);
    }

    public static void entering(final Object sourceObject,
            final String sourceMethod, final Object[] params) {
                Loggers.getLogger(sourceObject).entering(
                getClassName(sourceObject), sourceMethod, params);
    }

    public static void exiting(final Object sourceObject,
            final String sourceMethod) {
        Loggers.getLogger(sourceObject).exiting(
                getClassName(sourceObject), sourceMethod);
    }

    public static void exiting(final Object sourceObject,
            final String sourceMethod, final Object result) {
        Loggers.getLogger(sourceObject).exiting(
                getClassName(sourceObject), sourceMethod, result);
    }

    /**
     * Logged at FINER, so it appears only when FINER is enabled for this logger.
     */
    public static void throwing(final Object sourceObject,
            final String sourceMethod, final Throwable thrown) {
        // passed as a message parameter so that it fills the {0} placeholder
        Loggers.getLogger(sourceObject).logp(Level.FINER,
                getClassName(sourceObject), sourceMethod, "THROW {0}", (Object) thrown);
    }

    public static void severe(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.SEVERE,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void warning(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.WARNING,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void info(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.INFO,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void config(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.CONFIG,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void fine(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.FINE,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void finer(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.FINER,
                getClassName(sourceObject), sourceMethod, msg);
    }

    public static void finest(final Object sourceObject,
            final String sourceMethod, final String msg) {
        Loggers.getLogger(sourceObject).logp(Level.FINEST,
                getClassName(sourceObject), sourceMethod, msg);
    }
}
