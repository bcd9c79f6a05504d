/*
 * Marks a failed service; each constructor hands its message, cause and properties to
 * LanbevioException.
 */
package com.lanbevio.util;

/**
 * A service failed.
 */
public class ServiceException extends LanbevioException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable t) {
        super(t);
    }

    public ServiceException(String message, Throwable t) {
        super(message, t);
    }

    public ServiceException(String message, Throwable t, Object[] properties) {
        super(message, t, properties);
    }
}
