package com.lanbevio.util;

import com.lanbevio.logging.Level;
import com.lanbevio.logging.Logger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Superclass of all service exceptions.  Provides the following features:
 * <p>
 * <ul>
 *   <li>assigns a unique id to all exceptions to aid in identification.</li>
 *   <li>retains nested exceptions such that printStackTrace() will print
 *       nested stack traces.</li>
 *   <li>allows storage and retrieval of arbitrary objects.</li>
 *   <li>overrides the toString() method to return a sensible string
 *       representation for recording in a trace or log.</li>
 * </ul>
 * The creation and initialisation of exceptions have been factored into this
 * base class as this allows them to be created and thrown in the same
 * statement, while passing in arguments.
 */
public class LanbevioException extends Exception implements ExceptionWrapper {

	/**
	 * The helper object which is used to track additional properties and
	 * exception details.
	 */
	protected final Helper helper;

	/**
	 * Creates a new exception with no parameters.
	 */
	public LanbevioException () {
		this(null, null);
	}

	/**
	 * Creates a new exception with the specified message.
	 *
	 * @param message a message describing the error.
	 */
	public LanbevioException (final String message) {
		this(message, null);
	}

	/**
	 * Creates a new wrapped exception.
	 *
	 * @param wrapped the wrapped exception.
	 */
	public LanbevioException (final Throwable wrapped) {
		this(wrapped.getMessage(), wrapped);
	}

	/**
	 * Creates a new wrapped exception with the specified message.
	 *
	 * @param message a message describing the error.
	 * @param wrapped the wrapped exception.
	 */
	public LanbevioException (final String message, final Throwable wrapped) {
		super(message, wrapped);

		helper = getHelper(this, wrapped);
	}

	/**
	 * Extends the <code>LanbevioException(pattern, wrapped)</code> constructor
	 * by allowing the addition of properties encapsulated by the exception
	 * after formatting the specified <code>pattern</code> with the specified
	 * <code>properties</code>.
	 *
	 * @param message a pattern describing the error.
	 * @param wrapped the wrapped exception, if any.
	 * @param properties the array of properties to store in the exception.
	 */
	protected LanbevioException (final String message,
		final Throwable wrapped, final Object[] properties) {
		this(MessageFormat.format(message, properties), wrapped);

		helper.setProperties(properties);
	}

	/**
	 * Convenience method that, if the specified exception implements
	 * <code>ExceptionWrapper</code>, obtains the specified property from it.
	 *
	 * @param exception the exception that may be of this type.
	 * @param property the name of the property to obtain.
	 * @param defaultValue the value if the exception does not store the
	 *        specified property.
	 *
	 * @return the property from the exception or the default value.
	 *
	 * @see com.lanbevio.util.LanbevioException#getProperty(Throwable, Class, Object)
	 */
	public static Object getProperty (
		final Throwable exception, final String property, final Object
		defaultValue) {
		Object result = null;

		if (exception instanceof ExceptionWrapper) {
			final Helper helper =
				((ExceptionWrapper) exception).getHelper();

			result = helper.getProperty(property);
		}

		return ((result != null) ? result : defaultValue);
	}

	/**
	 * Convenience method that, if the specified exception implements
	 * <code>ExceptionWrapper</code>, obtains the specified property from it.
	 * The name used to retrieve the property is the fully qualified name of
	 * the <code>propertyClass</code> parameter.
	 *
	 * @param exception the exception that may be of this type.
	 * @param propertyClass the class whose name is used to store the property.
	 * @param defaultValue the value if the exception does not store the
	 *        specified property.
	 *
	 * @return the property from the exception or the default value.
	 *
	 * @see com.lanbevio.util.LanbevioException#getProperty(Throwable, String, Object)
	 */
	public static Object getProperty (
		final Throwable exception, final Class propertyClass,
		final Object defaultValue) {
		return getProperty(exception, propertyClass.getName(), defaultValue);
	}

	/**
	 * Creates an <code>Helper</code> entity from the specified
	 * <code>parent</code>.  The helper is taken from the specified
	 * <code>wrapped</code> exception if it implements
	 * <code>ExceptionWrapper</code>.
	 *
	 * @param parent the exception for which the helper is being created.
	 * @param wrapped the exception which this exception is wrapping.  If not
	 *        null, this exception is recording an exception that has been
	 *        thrown in the stack trace.
	 *
	 * @return the helper object managing exceptions and exception properties.
	 */
	public static Helper getHelper (
		final ExceptionWrapper parent, final Throwable wrapped) {
		final Helper helper =
			(wrapped instanceof ExceptionWrapper) ?
			((ExceptionWrapper) wrapped).getHelper() : new Helper();
		final Logger logger =
			ISISLogger.getLogger("com.lanbevio.util.exception");

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, parent.getClass().getName(), "<init>",
				"{3} {4}EXCEPTION #{0}: {1}{2}", new Object[]
				{
					helper, parent.getMessage(),
					((wrapped instanceof ExceptionWrapper) ? "" : " ***"),
					((wrapped instanceof ExceptionWrapper) ? "WRAPPED" :
					"***"), ((((wrapped instanceof ExceptionWrapper) ?
					wrapped : (Throwable) parent) instanceof RuntimeException)
					? "RUNTIME " : "")
				});
		}

		return helper;
	}

	/**
	 * Implementing <code>ExceptionWrapper</code>, method returns a reference
	 * to the local helper object.
	 *
	 * @see com.lanbevio.util.ExceptionWrapper#getHelper()
	 * @see com.lanbevio.util.LanbevioException.Helper
	 */
	public Helper getHelper () {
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
		Helper.printStackTrace(this, System.err);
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
		Helper.printStackTrace(this, stream);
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

	/**
	 * Stores additional information about the exceptional event.  This class
	 * can be extended by general exceptions to track the classification of
	 * additional properties relating to the event such as IDs and non-existent
	 * parameters.
	 * <p>
	 * This class assigns an ID to the exception event which can then be logged
	 * to aid debugging.
	 */
	public static class Helper implements Serializable {
		/**
		 * The next available ID.
		 */
		private static int nextId = 1;

		/**
		 * The identifier of the error represented by this exception.
		 */
		private int id;

		/**
		 * Lazily instantiated - holding a map of properties that can be used
		 * to identify the exception.
		 */
		private Map properties;

		/**
		 * Gets the next available unique ID.
		 *
		 * @return the ID.
		 */
		private static synchronized int getUniqueId () {
			return nextId++;
		}

		/**
		 * Initialises the newly created error object and assigns an
		 * identifier to it.
		 */
		Helper () {
			id = getUniqueId();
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
			getProperties().put(name, value);
		}

		/**
		 * Stores the specified object with a key mapping to it's type.
		 *
		 * @param value the value to store.
		 */
		public void setProperty (final Object value) {
			if (value != null) {
				getProperties().put(value.getClass().getName(), value);
			}
		}

		/**
		 * Takes the specified object array, and stores the values using the
		 * {@link #setProperty(Object)} method.
		 *
		 * @param values the values to be stored in this exception.
		 */
		public void setProperties (final Object[] values) {
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					setProperty(values[i]);
				}
			}
		}

		/**
		 * Returns a <code>true</code> if the exception has been provided with
		 * any properties.
		 *
		 * @return a <code>true</code> if any properties have been set.
		 */
		public boolean hasProperties () {
			return ((properties != null) && !properties.isEmpty());
		}

		/**
		 * Obtains the property with the specified <code>name</code>.
		 *
		 * @param name the name of the property.
		 *
		 * @return the value of the property.
		 */
		public Object getProperty (final String name) {
			return getProperties().get(name);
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
			return getProperties().get(type.getName());
		}

		/**
		 * Returns the map that stores the properties.  If the exception
		 * contains a number of <code>Object</code> properties, then
		 * those properties were added using their <code>Class</code> names.
		 * It may be useful to query that object to find out what properties an
		 * exception contains, programmatically
		 *
		 * @return the properties attached to this exception.
		 */
		public Map getProperties () {
			if (properties == null) {
				properties = new HashMap();
			}

			return properties;
		}

		/**
		 * Prints the additional exception properties contained in the helper.
		 * These are tagged at the end of an exception.
		 * 
		 * @param writer the writer to print the properties to.
		 */
		public void printProperties (final PrintWriter writer) {
			if (hasProperties()) {
				writer.println("Properties: ");

				final Iterator i = getProperties().entrySet().iterator();
				
				while (i.hasNext()) {
					final Map.Entry entry = (Map.Entry) i.next();

					writer.print('\t'); writer.print(entry.getKey());
					writer.print(" = ");
					writer.println(entry.getValue());
				}
			}
		}

		/**
		 * Pretty prints the stack trace of the specified <code>exception</code>
		 * to the specified <code>stream</code>.
		 *
		 * @param exception the exception that is being printed.
		 * @param stream the stream to write to.
		 */
		public static void printStackTrace (final Throwable exception,
		final PrintStream stream) {
			final PrintWriter writer = new PrintWriter(stream);

			exception.printStackTrace(writer);
			writer.flush();
		}

		/**
		 * Returns the string representation of the specified
		 * <code>exception</code>: its class name, the id of this helper and
		 * the message, if any.
		 *
		 * @param exception the exception whose string representation is being
		 *        obtained.
		 *
		 * @return the string representation.
		 */
		public String toString (final Throwable exception) {
			final String message = exception.getMessage();
			final String format =	(message != null) ? "{0} #{1}: {2}" :
				"{0} #{1}";

			return MessageFormat.format(format, new Object[]
				{ exception.getClass().getName(), toString(), message });
		}

		/**
		 * Returns the identifier of the exception.
		 */
		public String toString () {
			return String.valueOf(id);
		}
	}
}
