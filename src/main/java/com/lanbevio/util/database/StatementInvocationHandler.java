/*
 * Wraps a JDBC-style statement in a dynamic proxy that forwards each call to the real object and
 * logs its entry and return at FINEST. It records the values passed to set methods by parameter
 * position. No-argument execute calls can then log the SQL with those values filled in, and
 * toString returns it. The handler is built only through newInstance, and each proxy owns its own
 * parameter array sized from the question marks in the SQL.
 */
package com.lanbevio.util.database;

import com.lanbevio.util.LanbevioRuntimeException;
import com.lanbevio.util.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

class StatementInvocationHandler implements InvocationHandler
{
  private final Object delegate;
  /**
   * One slot per "?" in the SQL; slot i-1 holds the last value set for parameter i, and slots
   * never set stay null.
   */
  private final Object sqlParameters[];
  private final String sql;
  private final Logger logger;
  private final String invokingClass;
  private final String invokingMethod;

  private StatementInvocationHandler(Object delegate,
                                     String sql,
                                     Logger logger,
                                     String invokingClass,
                                     String invokingMethod)
  {
    this.delegate = delegate;
    this.sql = sql;
    // Sized once, from the placeholder count: SQL with three "?" gets slots 0 to 2.
    this.sqlParameters = new Object[StringUtils.countOccurences(sql,"?")];
    this.logger = logger;
    this.invokingClass = invokingClass;
    this.invokingMethod = invokingMethod;
  }

  @SuppressWarnings({"ThrowableInstanceNeverThrown", "StringConcatenation"})
  public Object invoke(Object proxy, Method method, Object args[])
      throws Throwable
  {
    String METHOD = "invoke";
    Object result = null;
    String methodName = method.getName();
    try
    {
      if (args == null || args.length == 0)
      {
        // With no arguments there is nothing to format, so the plain message is used.
        logger.logp(Level.FINEST,invokingClass,invokingMethod,"{0}: ENTRY",methodName);
      }
      else if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST,invokingClass,invokingMethod,methodName + ": ENTRY " +
            StringUtils.argumentFormat(args.length),args);
      }

      if (args != null)
      {
        // Record sql parameters
        if (methodName.startsWith("set") && args.length>=2)
        {
          // Parameter positions are 1-based, so setString(2, "abc") stores "abc" in slot 1. For
          // setNull the second argument is a type code rather than a value, so null is recorded
          // instead.
          sqlParameters[(Integer) args[0] - 1] = methodName.equals("setNull") ? null : args[1];
        }
      }
      else
      {
        // Reflection needs an array even when the interface method takes no arguments.
        args = new Object[0];

        // Log the SQL at FINER level
        if (methodName.startsWith("execute"))
        {
          // Only no-argument execute calls reach this branch, since calls with arguments take the
          // recording branch above.
          logger.logp(Level.FINER, invokingClass, invokingMethod,
                      methodName + ": " + StringUtils.formatStatement(sql, sqlParameters));
        }

        // Intercept the toString method
        if (methodName.equals("toString"))
        {
          // Returned without reaching the delegate, so the proxy's toString shows the SQL with the
          // recorded values.
          return StringUtils.formatStatement(sql,sqlParameters);
        }
      }

      result = method.invoke(delegate,args);
      if (method.getReturnType() == void.class)
      {
        logger.logp(Level.FINEST,invokingClass,invokingMethod,"{0}: RETURN",methodName);
      }
      else
      {
        logger.logp(Level.FINEST,invokingClass,invokingMethod,"{0}: RETURN {1}",
            new Object[]{methodName,result});
      }
      return result;
    }
    catch (InvocationTargetException exception)
    {
      logger.throwing(getClass().getName(),METHOD,exception);
      // Unwrapping lets callers see the delegate's own exception, such as an SQLException, exactly
      // as if they had called it directly.
      throw exception.getTargetException();
    }
    catch (Exception exception)
    {
      logger.throwing(getClass().getName(),METHOD,exception);
      // Reflection failures, and failures while recording parameters, become an unchecked
      // LanbevioRuntimeException.
      throw new LanbevioRuntimeException("Unexpected invocation exception." +
          exception.getClass(),exception);
    }
  }

  /**
   * sourceObject supplies the class name used in log records and invokingMethod the method name.
   * The delegate must implement every interface listed, since each call is passed to it
   * reflectively.
   */
  public static Object newInstance(Object delegate, Class interfaces[], String sql,
      Logger logger, Object sourceObject, String invokingMethod)
  {
    return Proxy.newProxyInstance(
        delegate.getClass().getClassLoader(),
        interfaces,
        new StatementInvocationHandler(delegate, sql, logger, sourceObject.getClass().getName(),
            invokingMethod));
  }
}
