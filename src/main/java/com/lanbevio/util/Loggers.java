package com.lanbevio.util;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Provides very basic logging facilities for this package through static
 * factory methods, including null loggers that discard all records.
 */
public final class Loggers {
	/**
	 * Null Logger (to avoid coding null test by clients)
	 */
	private static final Logger  NULL_LOGGER = new NullLogger();

	/**
	 * Null InstanceLogger (to avoid coding null test by clients)
	 */
	private static final InstanceLogger NULL_INSTANCE_LOGGER = InstanceLogger.getLogger (
		NULL_LOGGER, "null");

	/**
	 * Null MethodLogger (to avoid coding null test by clients)
	 */
	private static final MethodLogger NULL_METHOD_LOGGER = MethodLogger.getLogger (
		NULL_LOGGER, "null", "null");

	/**
	 * This is a static method class.
	 */
	private Loggers () {
	}

	/**
	 * Factory method to get the package <code>Logger</code> for a class.
	 *
	 * @param clas Class to get <code>Logger</code> for
	 * @return <code>Logger</code> named after the package of the class
	 */
	public static Logger getLogger (final Class clas) throws NullPointerException {
		return Logger.getLogger(clas.getPackage().getName());
	}

	/**
	 * Factory method to get <code>Logger</code> for an object.
	 *
	 * @param obj Object whose class, or the Class itself, is used to get correct <code>Logger</code>
	 * @return <code>Logger</code> named after the package of the object's class
	 */
	public static Logger getLogger (
		final Object obj
	) throws NullPointerException, IllegalArgumentException {
		Assert.argument(!( obj instanceof String ),"logger name used instead of object");

		return getLogger(obj instanceof Class ? (Class) obj : obj.getClass());
	}

	/**
	 * Factory method to get <code>InstanceLogger</code> for a class.
	 *
	 * @param clas Class to get <code>InstanceLogger</code> for
	 * @return <code>InstanceLogger</code> for the class
	 */
	public static InstanceLogger getInstanceLogger (final Class clas) throws NullPointerException {
		return InstanceLogger.getLogger(
			getLogger(clas), clas.getName()
		);
	}

	/**
	 * Factory method to get <code>InstanceLogger</code> for an object.
	 *
	 * @param obj Object whose class is used to get correct <code>Logger</code>
	 * @return <code>InstanceLogger</code> for the object's class
	 */
	public static InstanceLogger getInstanceLogger (
		final Object obj
	) throws NullPointerException, IllegalArgumentException {
		return InstanceLogger.getLogger(
			getLogger(obj), obj.getClass().getName()
		);
	}

	/**
	 * Factory method to get <code>MethodLogger</code> for a class.
	 *
	 * @param clas Class to get <code>MethodLogger</code> for
	 * @param methodName the method being logged
	 * @return <code>MethodLogger</code> for the class and method
	 */
	public static MethodLogger getMethodLogger (
		final Class  clas,
		final String methodName
	) throws NullPointerException {
		return MethodLogger.getLogger(
			getLogger(clas), clas.getName(), methodName
		);
	}

	/**
	 * Factory method to get <code>MethodLogger</code> for an object.
	 *
	 * @param obj Object whose class is used to get correct <code>Logger</code>
	 * @param methodName the method being logged
	 * @return <code>MethodLogger</code> for the object's class and method
	 */
	public static MethodLogger getMethodLogger (
		final Object obj,
		final String methodName
	) throws NullPointerException, IllegalArgumentException {
		return MethodLogger.getLogger(
			getLogger(obj), obj.getClass().getName(), methodName
		);
	}

	/**
	 * Get the null logger.
	 *
	 * @return Null logger
	 */
	public static Logger getNullLogger() {
		return NULL_LOGGER;
	}

	/**
	 * Get the null instance logger.
	 *
	 * @return Null instance logger
	 */
	public static InstanceLogger getNullInstanceLogger() {
		return NULL_INSTANCE_LOGGER;
	}

	/**
	 * Get the null method logger.
	 *
	 * @return Null method logger
	 */
	public static MethodLogger getNullMethodLogger() {
		return NULL_METHOD_LOGGER;
	}

	/**
	 * Empty class for null tracing.
	 */
	private static class NullLogger extends Logger {
		/**
		 * Constructor (actually hits the super constructor with nulls).
		 */
		protected NullLogger() {
			super (null, null);
		}

		/**
		 * Overriden to discard all records.
		 *
		 * @param record Logging information
		 */
		public void log(LogRecord record) {}
	}
}
