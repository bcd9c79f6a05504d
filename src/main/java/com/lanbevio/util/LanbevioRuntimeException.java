package com.lanbevio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Map;

/**
 * The default runtime exception such from which all exceptions declared for
 * regular issues are based upon.  This provides a common superclass for all
 * runtime errors, or system level exceptions.
 * <p>
 * Since this exception provides all of the functionality described in the
 * superclass <code>LanbevioException</code>, it is recommended that all
 * exceptions be derived from either <code>LanbevioException</code> or one of
 * its subclasses.  This superclass may be used to throw system level
 * exceptions.
 *
 * @see com.lanbevio.util.LanbevioException
 */
public class LanbevioRuntimeException extends RuntimeException
	implements ExceptionWrapper {
	/**
	 * The helper object which is used to track additional properties and
	 * exception details.
	 */
	protected final LanbevioException.Helper helper;

	/**
	 * Convenience constructor that creates a new exception with no properties
	 * parameters.
	 */
	public LanbevioRuntimeException () {
		this(null, null);
	}

	/**
	 * Convenience constructor that creates a new exception with the specified
	 * message <code>parameter</code>.
	 *
	 * @param message a message describing the error.
	 */
	public LanbevioRuntimeException (final String message) {
		this(message, null);
	}

	 /**
	 * Convenience constructor used to represent a logical wrapped.
	 *
	 * @param wrapped the exception that is causing this one to be thrown.
	 */
	public LanbevioRuntimeException (final Throwable wrapped) {
		this(wrapped.getMessage(), wrapped);
	}

	/**
	 * Creates a new runtime exception of the specified <code>message</code>,
	 * and encapsulating the specified <code>wrapped</code> exception.
	 *
	 * @param message the message describing the error.
	 * @param wrapped the exception being wrapped by this object, if any.
	 */
	public LanbevioRuntimeException (final String message,
		final Throwable wrapped) {
		super(message, wrapped);

		helper = LanbevioException.getHelper(this, wrapped);
	}

	/**
	 * Extends the <code>LanbevioRuntimeException(pattern, wrapped)</code>
	 * constructor by allowing the addition of properties encapsulated by the
	 * exception after formatting the specified <code>pattern</code> with the
	 * specified <code>properties</code>.
	 *
	 * @param message a pattern describing the error.
	 * @param wrapped the wrapped exception, if any.
	 * @param properties the array of properties to store in the exception.
	 */
	protected LanbevioRuntimeException (final String message,
		final Throwable wrapped, final Object[] properties) {
		this(MessageFormat.format(message, properties), wrapped);

		helper.setProperties(properties);
	}

	/**
	 * Implementing <code>ExceptionWrapper</code>, method returns a reference
	 * to the local helper object.
	 *
	 * @see com.lanbevio.util.ExceptionWrapper#getHelper()
	 * @see com.lanbevio.util.LanbevioException.Helper
	 */
	public LanbevioException.Helper getHelper () {
		return helper;
	}

	/**
	 * Stores the property with the specified <code>name</code>.  Attempting
	 * to store into an exception using the name of a parameter from a base
	 * exception in the class hierarchy may have unpredictable results.
	 *
	 * @param name the name of the property to store.
	 * @param value the value of the specified property.
	 */
	public void setProperty (final String name, final Object value) {
		helper.setProperty(name, value);
	}

	/**
	 * Stores the specified object with a key mapping to it's type.
	 *
	 * @param value the value to store.
	 */
	public void setProperty (final Object value) {
		helper.setProperty(value);
	}

	/**
	 * Takes the specified object array, and stores the values using the
	 * {@link #setProperty(Object)} method.
	 *
	 * @param values the values to be stored in this exception.
	 */
	public void setProperties (final Object[] values) {
		helper.setProperties(values);
	}

	/**
	 * Returns a <code>true</code> if the exception has been provided with any
	 * properties.
	 *
	 * @return a <code>true</code> if any properties have been set.
	 */
	public boolean hasProperties () {
		return helper.hasProperties();
	}

	/**
	 * Obtains the property with the specified <code>name</code>.
	 *
	 * @param name the name of the property.
	 *
	 * @return the value of the property.
	 */
	public Object getProperty (final String name) {
		return helper.getProperty(name);
	}

	/**
	 * Obtains the property with the name equivalent to the name of the
	 * specified <code>type</code>.
	 *
	 * @param type the type of the property to obtain.
	 *
	 * @return an object of the specified <code>type</code> or
	 *         <code>null</code> if one could not be found.
	 *
	 * @see #setProperty(Object)
	 */
	public Object getProperty (final Class type) {
		return helper.getProperty(type);
	}

	/**
	 * Returns the map that stores the properties.  If the exception contains
	 * a number of <code>Object</code> properties, then those properties were
	 * added using their <code>Class</code> names.  It may be useful to query
	 * that object to find out what properties an exception contains,
	 * programmatically
	 *
	 * @return the properties attached to this exception.
	 */
	public Map getProperties () {
		return helper.getProperties();
	}

	/**
	 * Prints the full stack trace for this error and any associated parameters
	 * stored in the exception to the standard error stream.  This method
	 * delegates the actual printing to the
	 * {@link #printStackTrace(PrintStream)} method.
	 *
	 * @see #printStackTrace(PrintStream)
	 */
	public final void printStackTrace () {
		LanbevioException.Helper.printStackTrace(this, System.err);
	}

	/**
	 * Prints the full stack trace for this error and any associated parameters
	 * stored in the exception.  This method delegates the actual printing to
	 * the {@link #printStackTrace(PrintWriter)} method.
	 *
	 * @param stream the stream to use for printing.
	 *
	 * @see #printStackTrace(PrintWriter)
	 */
	public final void printStackTrace (final PrintStream stream) {
		LanbevioException.Helper.printStackTrace(this, stream);
	}

	/**
	 * Prints the full stack trace for this error along with the properties
	 * attached to the exception, if any.
	 *
	 * @param writer a writer to use for writing the stack trace and properties
	 *        to.
	 */
	public void printStackTrace (final PrintWriter writer) {
		super.printStackTrace(writer);

		helper.printProperties(writer);
	}

	/**
	 * Returns a string representation of the exception.
	 *
	 * @return the class, id and error message.
	 */
	public String toString () {
		return helper.toString(this);
	}
}
