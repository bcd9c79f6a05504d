package com.lanbevio.util;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a <code>java.util.logging.Logger</code> together with a source class
 * name.  This should be used if you want to use convenient logging methods
 * without passing the class name on every call.
 * <p>
 * Without an instance logger a logging call has to name the source class:<br>
 * <br>
 * <code>
 * logger.logp(Level.FINE, className, "doLiveCheck()", "liveCheck returned: ["
 * + active + "]");<br>
 * </code>
 * <p>
 * If you use instance loggers instead, you can write shorter and simpler code:<br>
 * <br>
 * <code>
 * logger.fine("doLiveCheck()", "liveCheck returned: [" + active + "]");<br>
 * </code>
 * <p>
 * The format message which a logger outputs is determined by the currently
 * installed <code>java.util.logging.Handler</code>.
 */
public final class InstanceLogger implements Serializable {
	/**
	 * The wrapped logger.
	 */
	private final Logger logger;

	/**
	 * The source class associated with this instance logger.
	 */
	private final String sourceClass;

	/**
	 * Private constructor; instances are obtained through
	 * {@link #getLogger(Logger, String)}.
	 *
	 * @param logger the wrapped logger.
	 * @param sourceClass logger for this source class.
	 */
	private InstanceLogger (final Logger logger, final String sourceClass) {
		this.logger = logger;
		this.sourceClass = sourceClass;
	}

	/**
	 * Obtains the <code>InstanceLogger</code> instance from the specified
	 * <code>logger</code>.
	 *
	 * @param logger
	 *        Logger that delegates the parent's resource bundle and level to
	 * @param sourceClass
	 *        Source class recorded to the logging handler
	 *
	 * @return the instance logger instance.
	 */
	public static InstanceLogger getLogger (
		final Logger logger, final String sourceClass) {
		return new InstanceLogger(logger, sourceClass);
	}

	/**
	 * Gets the backing logger.
	 *
	 * @return the logger implementation
	 */
	public final Logger getLogger () {
		return logger;
	}

	/**
	 * Gets className.
	 *
	 * @return className
	 */
	public final String getClassName () {
		return sourceClass;
	}

	/**
	 * Logs a message.
	 *
	 * @param level
	 *        A logging Level.
	 * @param sourceMethod
	 *        Method generating this record
	 * @param msg
	 *        Message string literal.
	 */
	public final void log (
		final Level level, final String sourceMethod, final String msg
	) {
		logger.logp(level, sourceClass, sourceMethod, msg);
	}

	/**
	 * Logs a message.
	 *
	 * @param level
	 *        A logging Level.
	 * @param sourceMethod
	 *        Method generating this record
	 * @param msg
	 *        Message pattern.
	 * @param param1
	 *        Substution parameter.
	 */
	public final void log (
		final Level level, final String sourceMethod, final String msg,
		final Object param1
	) {
		logger.logp(level, sourceClass, sourceMethod, msg, param1);
	}

	/**
	 * Logs a message.
	 *
	 * @param level
	 *        A logging Level.
	 * @param sourceMethod
	 *        Method generating this record
	 * @param msg
	 *        Message pattern.
	 * @param params
	 *        Substution Parameters.
	 */
	public final void log (
		final Level level, final String sourceMethod, final String msg,
		final Object[] params
	) {
		logger.logp(level, sourceClass, sourceMethod, msg, params);
	}

	/**
	 * Logs a message.
	 *
	 * @param level
	 *        A logging Level.
	 * @param sourceMethod
	 *        Method generating this record
	 * @param msg
	 *        Message string literal.
	 * @param thrown
	 *        Throwable associated with the log event (can be null).
	 */
	public final void log (
		final Level level, final String sourceMethod, final String msg,
		final Throwable thrown
	) {
		logger.logp(level, sourceClass, sourceMethod, msg, thrown);
	}

	//
	// Tracing
	//
	// Method entrance.
	public final InstanceLogger entering (
		final String methodName
	) {
		logger.entering(sourceClass, methodName);

		return this;
	}

	// Method entrance.
	public final InstanceLogger entering (
		final String methodName,
		final Object param1
	) {
		logger.entering(sourceClass, methodName, param1);

		return this;
	}

	// Method entrance.
	public final InstanceLogger entering (
		final String methodName,
		final Object[] params
	) {
		logger.entering(sourceClass, methodName, params);

		return this;
	}

	//
	// Return from method
	//
	public final void exiting (
		final String methodName
	) {
		logger.exiting(sourceClass, methodName);
	}

	//
	// Return from method
	//
	public final void exiting (
		final String methodName, final Object result
	) {
		logger.exiting(sourceClass, methodName, result);
	}

	// Logs the throwable as a message parameter at level FINER.
	public final void throwing (final String methodName, final Throwable thrown) {
		logger.logp(Level.FINER, sourceClass, methodName, "THROW {0}", (Object) thrown);
	}

	//
	// Level convenience methods
	//
	// Level SEVERE
	public final void severe (final String methodName, final String msg) {
		logger.logp(Level.SEVERE, sourceClass, methodName, msg);
	}

	// Level WARNING
	public final void warning (final String methodName, final String msg) {
		logger.logp(Level.WARNING, sourceClass, methodName, msg);
	}

	// Level INFO
	public final void info (final String methodName, final String msg) {
		logger.logp(Level.INFO, sourceClass, methodName, msg);
	}

	// Level CONFIG
	public final void config (final String methodName, final String msg) {
		logger.logp(Level.CONFIG, sourceClass, methodName, msg);
	}

	// Level FINE
	public final void fine (final String methodName, final String msg) {
		logger.logp(Level.FINE, sourceClass, methodName, msg);
	}

	// Level FINER
	public final void finer (final String methodName, final String msg) {
		logger.logp(Level.FINER, sourceClass, methodName, msg);
	}

	// Level FINEST
	public final void finest (final String methodName, final String msg) {
		logger.logp(Level.FINEST, sourceClass, methodName, msg);
	}

	//
	// Level checks
	//
	public final boolean isLoggable (final Level level) {
		return logger.isLoggable(level);
	}
}
