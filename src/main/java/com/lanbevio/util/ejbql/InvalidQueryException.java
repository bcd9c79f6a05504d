package com.lanbevio.util.ejbql;

import com.lanbevio.util.LanbevioException;

/**
 * Exception to indicate that an operation is not valid
 */
public class InvalidQueryException extends LanbevioException {
    
    /**
     * Creates a new instance of InvalidQueryException
     * @param msg Message describing the exception
     */
    public InvalidQueryException(String msg) {
        // Raised for null or unrecognised entity names while building queries.
        super(msg);
    }
}
