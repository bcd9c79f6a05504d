package com.lanbevio.util;

import com.lanbevio.logging.Level;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utilities for manipulating EJBs.
 */
public class EJBUtils {

 /**
  * Looks up the JNDI reference and narrows the result to the given class.
  *
  * @param jndiReference the JNDI name to look up
  * @param clazz         Class to narrow to.
	*/
  public static Object getNarrowed(String jndiReference, Class clazz) throws javax.ejb.EJBException {

    try { //lookup the home interface
      InitialContext cxt = new InitialContext();
	    // The name is looked up exactly as given. A new InitialContext is created on each call.
	    Object objref = cxt.lookup(jndiReference);

	    return javax.rmi.PortableRemoteObject.narrow(objref, clazz);

    } catch (NamingException exception) {
			throw convertToRuntimeException(exception, EJBUtils.class, "getNarrowed", 0,
                                        "Missing JNDI entry for java:comp/env/" + jndiReference + " object " + clazz);
    }
	}

 /**
  * Looks up the home interface and invokes its no-argument <code>create</code> method.
  *
  * @param jndiReference the JNDI name of the home interface
  * @param homeClass     Home
  * @return the created EJB
	*/
  public static EJBObject create(String jndiReference, Class homeClass) throws javax.ejb.EJBException {

    try {
      final Object home = getNarrowed(jndiReference, homeClass);
	      // A null parameter array selects the no-argument create method, and the null on invoke
	      // passes no arguments.
	      final Method create = homeClass.getMethod("create", null);

	    return (EJBObject)create.invoke(home, null);
    }
    catch (NoSuchMethodException exception) {
      throw convertToRuntimeException(exception, EJBUtils.class, "create", 0,
                                        "No create method for java:comp/env/" + jndiReference + " " + homeClass);
    }
    catch (IllegalAccessException exception) {
      throw convertToRuntimeException(exception, EJBUtils.class, "create", 0,
                                        "Cannot access create method for java:comp/env/" + jndiReference + " " + homeClass);
    }
    catch (InvocationTargetException exception) {
	    final Throwable target = exception.getTargetException();

      // An Exception thrown by create itself is unwrapped. An Error is wrapped together with the
      // InvocationTargetException.
      throw convertToRuntimeException(target instanceof Exception ? (Exception)target : exception, EJBUtils.class, "createInstance", 0,
                                        "Exception in create method of java:comp/env/" + jndiReference + " " + homeClass);
    }
  }

 /**
  * Convert a checked exception into an EJBException; runtime exceptions are returned unchanged.
  *
  * @param exception       to be converted
  * @param callingObject   for logging purposes
  * @param methodName      the methodName to log
  * @param logMessageNumber   for deriving the message to be used when logging the exception
  * @param logMessage      inline text always to be logged
  * @return the converted exception
  */
  private static RuntimeException convertToRuntimeException(Exception exception, Object callingObject, String methodName,
                                                                    int logMessageNumber, String logMessage) {
    // Runtime exceptions are returned as they are and are not logged. The result is returned
    // rather than thrown, so callers write "throw convertToRuntimeException(...)" and the compiler
    // sees that path end.
    if (exception instanceof RuntimeException) {
	    return (RuntimeException)exception;
    }
    else { // converting a checked exception
	    // callingObject may be a Class or an instance; the logger is chosen from its class.
	    final Class type = ((callingObject instanceof Class) ? (Class)callingObject : callingObject.getClass());

      ISISLogger.getLogger(type).logp(Level.FINER, type.getName(), methodName,
                                     logMessage, exception);
	    return new javax.ejb.EJBException(exception);
    }
  }

 /**
  * Removes the passed EJB. Only logs exceptions.
  *
  * @param ejbObject the EJB to remove
	*/
  public static void tryToRemove(EJBObject ejbObject) {
    try {
      // A null ejbObject fails here, and like any other failure it is only logged.
      ejbObject.remove();
    }
    catch (Exception removeWarning) {
	    ISISLogger.getLogger(EJBUtils.class).logp(Level.WARNING, EJBUtils.class.getName(), "tryToRemove", "Failed to remove a bean", removeWarning);
    }
  }
}
