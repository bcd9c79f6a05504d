package com.lanbevio.util.rmi;

import com.lanbevio.util.LanbevioException;

/**
 * An exception class for use with the RegistryManager class.
 */
public class RegistryManagerException extends LanbevioException {
    /**
     * Constructs an exception with <CODE>null</CODE> as its error detail
     * message.
     */
    public RegistryManagerException() {
    }

    /**
     * Constructs an exception with the specified detail message.
     * The error message string <CODE>s</CODE> can later be retrieved by the
     * <CODE>{@link java.lang.Throwable#getMessage}</CODE> method of class
     * <CODE>{@link java.lang.Throwable}</CODE>.
     *
     * @param	s	    the detail message.
     */
    public RegistryManagerException(String s) {
        super(s);
    }

    /**
     * Constructs an exception with the specified underlying <CODE>t</CODE>.
     * This constructor is useful for exceptions that are
     * wrappers around another exception.
     *
     * @param	t	the cause.
     */
    public RegistryManagerException(Throwable t) {
        // Used by RegistryManager when the registry cannot be created or located and for
        // unexpected deployment errors. The original exception is passed on as the cause.
        super(t);
    }

    /**
     * Constructs an exception with the specified detail message and
     * underlying <CODE>t</CODE>.
     *
     * @param	s	    the detail message.
     * @param	t	    the cause.
     */
    public RegistryManagerException(String s, Throwable t) {
        // Used where a console hint was printed first. The message names the failed step, and the
        // cause is the underlying exception.
        super(s, t);
    }

    /**
     * Constructs an exception with a formatted message with some properties, and
     * underlying <CODE>t</CODE>.
     *
     * @param	s	    the detail message.
     * @param	t	    the cause.
     * @param properties the properties for this object.
     */
    public RegistryManagerException(String s, Throwable t, Object[] properties) {
        super(s, t, properties);
    }
}
