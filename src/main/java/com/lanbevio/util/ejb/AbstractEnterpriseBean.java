/*
 * Gives enterprise beans shared plumbing: a lazily created service locator for JNDI lookups, bean
 * creation and data-source connections, and a lazily created logger named after the bean's
 * package. Helpers turn checked failures into EJBException after logging them. The EJB context
 * field is filled in by the subclasses' context setters and read by accessors guarded with
 * assertState. unsetLocalContext closes and drops the locator, and the next getServiceLocator call
 * makes a new one. Every lookup and creation goes through getServiceLocator, so no setup call is
 * needed before them.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.util.Loggers;
import com.lanbevio.util.MethodLogger;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;
import com.lanbevio.util.StringUtils;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Base class for enterprise beans, providing logging, JNDI lookups and
 * database connection handling.
 *
 */
public abstract class AbstractEnterpriseBean
{
  /**
   * Default JNDI name used by the no-argument getConnection.
   */
  protected static final String DATA_SOURCE = "jdbc/DataSource";

  /**
   * Package-private so the entity, session and message-driven subclasses can set and clear it; it
   * stays null until the container supplies a context.
   */
  EJBContext ejbContext;
  private ServiceLocator serviceLocator;
  /**
   * Transient and lazily filled, so getLogger recreates it whenever it is null.
   */
  private transient Logger logger;

  protected void create(Object instance)
  {
    // When no instance is given, the context is logged instead.
    getLogger().logp(Level.FINE, className(), "ejbCreate", "CREATE {0}", (instance!=null) ? instance : ejbContext);
  }

  protected void create(Object[] params)
  {
    getLogger().logp(Level.FINE, className(), "ejbCreate", "CREATE " + StringUtils.argumentFormat(params.length), params);
  }

  protected final EJBException ejbException(Exception exception, String method, String description)
  {
    // An EJBException is passed back unchanged and unlogged, so an already wrapped failure is not
    // nested a second time.
    if (exception instanceof EJBException) return (EJBException)exception;
    getLogger().logp(Level.FINER,className(),method,"THROWN {0}\n{1}",new Object[] {description,exception});
    return new EJBException(exception);
  }

  protected final void assertState(boolean assertion, String message) throws IllegalStateException
  {
    if (!assertion)
    {
      getLogger().logp(Level.SEVERE, className(), "validateState", message);
      throw new IllegalStateException(message);
    }
  }

  protected abstract EJBObject getRemoteObject() throws IllegalStateException;

  protected final Context getLocalContext() throws ServiceLocatorException
  {
    return getServiceLocator().getContext();
  }

  void unsetLocalContext()
  {
    if (serviceLocator!=null)
    {
      try
      {
        // The locator's context is closed before the reference is dropped. A close failure is only
        // logged, so the reference is still cleared.
        serviceLocator.getContext().close();
      }
      catch (NamingException namingException)
      {
        getLogger().logp(Level.WARNING,className(),"unsetLocalContext",
                         "Error closing local JNDI context",namingException);
      }
      serviceLocator = null;
    }
  }

  protected ServiceLocator getServiceLocator() throws EJBException
  {
    try
    {
      if (serviceLocator==null)
      {
        // Created on first use and reused until unsetLocalContext clears it.
        serviceLocator = ServiceLocator.getInstance(true);
      }
      return serviceLocator;
    }
    catch (ServiceLocatorException locatorException)
    {
      throw ejbException(locatorException, "getServiceLocator", "Unable to create service locator");
    }
  }

  protected final Object lookup(String name) throws javax.ejb.EJBException
  {
    try
    {
      return getServiceLocator().getObject(name);
    }
    catch (ServiceLocatorException exception)
    {
      throw ejbException(exception, "lookup", "No local env entry for " + name);
    }
  }

  protected final Object lookup(String name, Object defaultValue) throws EJBException
  {
    try
    {
      return getServiceLocator().getObject(name);
    }
    catch (ServiceLocatorException exception)
    {
      // Any locator failure, including a missing entry, yields defaultValue without logging.
      return defaultValue;
    }
  }

  protected final Object lookupRemoteObject(String name, Class clazz) throws EJBException
  {
    try
    {
      return getServiceLocator().getRemoteObject(name, clazz);
    }
    catch (ServiceLocatorException exception)
    {
      throw ejbException(exception, "lookupRemoteObject", "No local env entry for " + name);
    }
  }

  protected final Object createStatelessSessionBean(String name, Class clazz) throws EJBException
  {
    try
    {
      // A class that extends EJBHome is treated as a remote home; any other class goes through the
      // local path.
      return EJBHome.class.isAssignableFrom(clazz)
          ? getServiceLocator().createRemoteObject(name, clazz)
          : getServiceLocator().createLocalObject(name, clazz);
    }
    catch (ServiceLocatorException e)
    {
      throw ejbException(e, "createStatelessSessionBean", "Unable to create " + name);
    }
  }

  @SuppressWarnings({"SuspiciousMethodCalls"})
  protected final boolean remove(EJBObject instance) throws EJBException
  {
    try
    {
      // A null instance counts as already removed and returns true.
      if (instance != null)
      {
        instance.remove();
      }
      return true;
    }
    catch (RemoveException e)
    {
      // A RemoveException is logged at FINE and reported as false. A RemoteException below is
      // rethrown as an EJBException instead.
      getLogger().logp(Level.FINE, className(), "remove", "Unable to remove {0}", instance);
      return false;
    }
    catch (RemoteException remoteException)
    {
      throw ejbException(remoteException, "remove","Failed while removing " + instance);
    }
  }

  protected final boolean remove(EJBLocalObject instance)
  {
    try
    {
      if (instance != null)
      {
        instance.remove();
      }
      return true;
    }
    catch (RemoveException e)
    {
      getLogger().logp(Level.FINE, className(), "remove", "Unable to remove {0}", instance);
      return false;
    }
  }


  protected Connection getConnection() throws EJBException
  {
    return getConnection(DATA_SOURCE);
  }

  protected final Connection getConnection(String dbName) throws EJBException
  {
    try
    {
      // Nothing is cached here: each call asks the data source for a connection, which the caller
      // releases through close.
      DataSource ds = getServiceLocator().getDataSource(dbName);
      return ds.getConnection();
    }
    catch (SQLException sqlException)
    {
      throw ejbException(sqlException, "getConnection","Unable to connect to data source for java:comp/env/" + dbName);
    }
    catch (ServiceLocatorException locatorException)
    {
      throw ejbException(locatorException, "getConnection","No local env entry for data source for " + dbName);
    }
  }

  /**
   * Marks the current transaction as rollback only, which can be used
   * to force a transaction to fail for container-managed transactions.
   *
   * @throws IllegalStateException if the EJB context is null
   */
  protected void setRollbackOnly() throws IllegalStateException
  {
    assertState(ejbContext != null, "setRollbackOnly called when EJB context is null");
    ejbContext.setRollbackOnly();
  }

  /**
   * Closes the database connection.
   * <p>
   * The standard Java database connection <code>close</code> method can throw
   * a <code>SQLException</code>. Rather than propagate it, the error is logged
   * here at WARNING severity and <code>false</code> is returned.
   */
  protected boolean close(Connection connection)
  {

    try
    {
      // A null connection is a no-op that still returns true.
      if (connection != null)
      {
        connection.close();
      }
      return true;
    }
    catch (SQLException sqlException)
    {
      Loggers.getLogger(this).logp(Level.WARNING, getClass().getName(), "close","Error closing database connection",
                       sqlException);
      return false;
    }
  }

  protected Logger getLogger()
  {
    if (logger==null)
    {
      // Named after the package, so every bean in one package logs through the same logger.
      logger = Logger.getLogger(getClass().getPackage().getName());
    }
    return logger;
  }

  protected MethodLogger getLogger(String method)
  {
    // Binds the bean's logger to this class name and the given method name.
    return MethodLogger.getLogger(getLogger(), className(), method);
  }

  protected final String className()
  {
    return getClass().getName();
  }
}
