/*
 * Base for serializable client-side delegates that reach enterprise beans through a service
 * locator. It mirrors the bean base class but reports failures as the unchecked DelegateException.
 * The locator is either created lazily as a synchronized instance or supplied ready-made through
 * setLocalContext or setServiceLocator, and unsetLocalContext only drops it. Locator and logger
 * are transient, so after deserialization both are null and are rebuilt on the next
 * getServiceLocator or getLogger call. Remote objects can be reached by JNDI name or recovered
 * from a saved Handle.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.util.Assert;
import com.lanbevio.util.MethodLogger;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

public abstract class BusinessDelegate implements Serializable, Delegate
{
  protected static final String LOCAL_ENV = "java:comp/env";

  private transient ServiceLocator serviceLocator;
  private transient Logger logger;

  /**
   * Throws <code>IllegalStateException</code> if assertion is not true.
   *
   * @throws IllegalStateException
   */
  protected final void assertState(boolean assertion, String message)
      throws IllegalStateException
  {
    if (!assertion)
    {
      // Logged at WARNING here, where the bean base class uses SEVERE.
      getLogger().logp(Level.WARNING, className(), "validateState", message);
      throw new IllegalStateException(message);
    }
  }

  protected final Context getLocalContext() throws ServiceLocatorException
  {
    return getServiceLocator().getContext();
  }

  protected void setLocalContext(Context context) throws NullPointerException
  {
    Assert.object(context, "no local context provided");
    // Replaces any existing locator with one built around the given context.
    serviceLocator = ServiceLocator.getSynchronizedInstance(context,true);
  }

  protected void unsetLocalContext()
  {
    // The context is not closed here; the locator is only forgotten and recreated on the next use.
    serviceLocator = null;
  }

  protected ServiceLocator getServiceLocator() throws DelegateException
  {
    try
    {
      if (serviceLocator==null)
      {
        // A synchronized instance is used here, where the bean base class uses
        // ServiceLocator.getInstance.
        serviceLocator = ServiceLocator.getSynchronizedInstance(true);
      }
      return serviceLocator;
    }
    catch (ServiceLocatorException e)
    {
      throw new DelegateException(this, "Unable to create service locator",e);
    }
  }

  /**
   * Specify an already-created service locator.
   *
   * @param services
   * @throws NullPointerException
   */
  protected void setServiceLocator(ServiceLocator services) throws NullPointerException
  {
    Assert.object(services,"no service locator provided");
    serviceLocator = services;
  }

  protected final Object lookup(String key)
      throws DelegateException
  {
    try
    {
      return getServiceLocator().getObject(key);
    }
    catch (ServiceLocatorException exception)
    {
      throw new DelegateException(this, "No local env entry for " + key, exception);
    }
  }

  protected final Object lookup(String key, Object defaultValue)
      throws DelegateException
  {
    try
    {
      return getServiceLocator().getObject(key);
    }
    catch (ServiceLocatorException e)
    {
      // Any locator failure, including a missing entry, gives defaultValue without logging.
      return defaultValue;
    }
  }

  /**
   * Instantiates a remote object based on information held by the local
   * server, using JNDI.
   *
   * @param name
   * @param clazz
   * @return interface for the remote server object
   */
  protected final Object lookupRemoteObject(String name, Class clazz)
      throws DelegateException
  {
    try
    {
      return getServiceLocator().getRemoteObject(name, clazz);
    }
    catch (ServiceLocatorException exception)
    {
      throw new DelegateException(this, "No local env entry for " + name, exception);
    }
  }

  /**
   * Instantiate a remote object based on information held by the local
   * server. Handy when the handle was recovered from a call to '<code>getHandle</code>'.
   *
   * @param handle
   * @param clazz
   * @return the instantiated remote object (EJBObject)
   */
  @SuppressWarnings({"ClassReferencesSubclass"})
  protected final Object lookupRemoteObject(Handle handle, Class clazz)
      throws DelegateException
  {
    try
    {
      // The handle rebuilds the EJBObject and narrow casts it to clazz. Any failure in either step
      // is wrapped with the class and handle in the message.
      return PortableRemoteObject
          .narrow(handle.getEJBObject(), clazz);
    }
    catch (Exception exception)
    {
      throw new DelegateException(this, "Unable to instantiate " + clazz + " from handle " +
          handle, exception);
    }
  }

  protected final Object createStatelessSessionBean(String name, Class clazz) throws DelegateException
  {
    try
    {
      // EJBHome subtypes go to the remote path, anything else to the local one.
      if (EJBHome.class.isAssignableFrom(clazz))
      {
        return getServiceLocator().createRemoteObject(name, clazz);
      }
      else
      {
        return getServiceLocator().createLocalObject(name, clazz);
      }
    }
    catch (ServiceLocatorException e)
    {
      throw new DelegateException(this, "Unable to create " + name,e);
    }
  }

  @SuppressWarnings({"SuspiciousMethodCalls"})
  protected final boolean remove(EJBObject instance) throws DelegateException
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
      getLogger().logp(Level.FINE, className(), "remove", "Unable to remove {0}", instance);
      return false;
    }
    catch (RemoteException remoteException)
    {
      // A communication failure is rethrown unchecked, while a refused removal above only returns
      // false.
      throw new DelegateException(this, "Failed while removing " + instance,remoteException);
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

  protected Logger getLogger()
  {
    if (logger==null)
    {
      // Named after the concrete delegate's package, so delegates in one package share a logger.
      logger = Logger.getLogger(getClass().getPackage().getName());
    }
    return logger;
  }

  protected MethodLogger getLogger(String method)
  {
    return MethodLogger.getLogger(getLogger(), className(), method);
  }

  protected final String className()
  {
    return getClass().getName();
  }
}
