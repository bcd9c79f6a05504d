package com.lanbevio.logging;

import java.util.logging.Level;

/**
 * A logger of the Lanbevio libraries. The calls follow java.util.logging.Logger, so that an
 * implementation can hand them on to it.
 */
public interface Logger {

    /**
     * Returns true if a message of the given level would be logged.
     */
    public boolean isLoggable(Level level);

    public void logp(Level level, String sourceClass, String sourceMethod, String msg);

    /**
     * param1 fills the {0} placeholder in msg.
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1);

    /**
     * params fill {0}, {1} and so on, in order.
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params);

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown);

    public void entering(String sourceClass, String sourceMethod);

    public void entering(String sourceClass, String sourceMethod, Object param1);

    public void entering(String sourceClass, String sourceMethod, Object[] params);

    public void exiting(String sourceClass, String sourceMethod);

    public void exiting(String sourceClass, String sourceMethod, Object result);

    /**
     * Switches all output of this logger on or off.
     */
    public void setLogging(boolean logging);

    /**
     * Logs a numbered message.
     *
     * @param source the object, class or name the message comes from
     * @param method the source method
     * @param msgNo the number of the message, kept as the record's parameter
     * @param level the integer value of a java.util.logging.Level, e.g. 900 for WARNING
     * @param msg the message
     */
    public void logIt(Object source, String method, int msgNo, int level, String msg);
}
