package com.lanbevio.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that create and name loggers.
 */
public final class LoggerUtils {

    /**
     * The global loggers created so far, by name and version.
     */
    private static final Map globalLoggers = new HashMap();

    private LoggerUtils() {
    }

    /**
     * Returns the global logger of the given name and version, created on first use as an
     * instance of implClassName, a Logger with a constructor taking the logger's name.
     */
    public static synchronized Logger getGlobalLogger(String name, String version, String implClassName)
            throws Exception {
        String key = name + ' ' + version;
        Logger logger = (Logger) globalLoggers.get(key);
        if (logger == null) {
            logger = (Logger) Class.forName(implClassName).getConstructor(new Class[] {String.class})
                    .newInstance(new Object[] {name});
            globalLoggers.put(key, logger);
        }
        return logger;
    }

    /**
     * Returns the logger name for an object: a String is the name itself, a Class gives its name
     * and any other object the name of its class.
     */
    public static String getLoggerName(Object source) {
        if (source instanceof String) {
            return (String) source;
        }
        if (source instanceof Class) {
            return ((Class) source).getName();
        }
        return source.getClass().getName();
    }
}
