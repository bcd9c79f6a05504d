package com.lanbevio.util;

/**
 * Exception thrown when a class referenced has an invalid declaration.
 */
public class InvalidMetaDataException extends LanbevioRuntimeException {

	/**
	 * Creates new InvalidMetaDataException.
	 *
	 * @param clazz the class with invalid meta data.
	 * @param reason the exception describing why the declaration is invalid.
	 */
	public InvalidMetaDataException(final Class clazz, final Exception reason) {
		super("Class " + clazz.getName() + " has invalid declaration", reason);
	}
}
