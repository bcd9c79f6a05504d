package com.lanbevio.util;

/**
 * A ServiceLocator could not find or create a service.
 */
public class ServiceLocatorException extends LanbevioRuntimeException {

    public ServiceLocatorException(Throwable t) {
        super(t);
    }

    public ServiceLocatorException(String message) {
        super(message);
    }

    public ServiceLocatorException(String message, Throwable t) {
        super(message, t);
    }
}
