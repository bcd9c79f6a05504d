/*
 * A ValidationException subtype, built with no detail, a message, or a message and a cause
 * exception.
 */
package com.lanbevio.util;

public class NumberOutOfRangeException extends ValidationException {

    public NumberOutOfRangeException() {
        super();
    }

    public NumberOutOfRangeException( String message) {
        super( message);
    }

    public NumberOutOfRangeException( String message, Exception e ) {
   	    super( message, e );
   	}
}
