package com.lanbevio.util;

/**
 * An ObjectFactory could not create an object.
 */
public class ObjectFactoryException extends LanbevioException {

    public ObjectFactoryException(String message) {
        super(message);
    }

    public ObjectFactoryException(String message, Throwable t) {
        super(message, t);
    }
}
