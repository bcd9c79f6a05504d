/*
 * Signals a service configuration failure; each constructor passes its message, cause and optional
 * array of extra info objects unchanged to the matching ServiceException constructor.
 */
package com.lanbevio.util;

public class ServiceConfigurationException extends ServiceException {
    public ServiceConfigurationException(String msg) {
        super(msg);
    }

    public ServiceConfigurationException(Throwable t) {
        super(t);
    }

    public ServiceConfigurationException(String msg, Throwable t) {
        super(msg, t);
    }

    public ServiceConfigurationException(String msg, Throwable t, Object[] infos) {
        super(msg, t, infos);
    }
}
