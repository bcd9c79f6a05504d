/*
 * Subclass of LanbevioRuntimeException, constructed from either a message or a cause.
 */
package com.lanbevio.util;

public class UnknownSemaphoreException extends LanbevioRuntimeException {
	
	public UnknownSemaphoreException(String message) {
		super(message);
	}
	
	public UnknownSemaphoreException(Throwable cause) {
		super(cause);
	}
}
