/*
 * Marks a value that failed validation; the constructors pass their message and cause to
 * LanbevioException.
 */
package com.lanbevio.util;

/**
 * A value failed validation.
 */
public class ValidationException extends LanbevioException {

    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Exception e) {
        super(message, e);
    }
}
