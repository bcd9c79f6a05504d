/*
 * Builds delegates by handing class names or classes to one ObjectFactory and casting the result
 * to Delegate. A created object that is not a Delegate therefore fails with ClassCastException.
 * The locator forms first read the class name from the given environment key, then pass it to the
 * matching name-based form.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactory;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

public class DelegateFactoryImpl implements DelegateFactory
{
  /**
   * One factory instance serves every create call on this object.
   */
  private ObjectFactory factory = new ObjectFactory();

  public Delegate create(String delegateClass) throws ObjectFactoryException
  {
    return (Delegate) factory.instantiate(delegateClass);
  }

  public Delegate create(Class delegateClass) throws ObjectFactoryException
  {
    return (Delegate) factory.instantiate(delegateClass);
  }

  public Delegate create(String delegateClass, Class[] parameterTypes, Object[] parameters)
      throws ObjectFactoryException
  {
    return (Delegate) factory.instantiate(delegateClass,parameterTypes,parameters);
  }

  public Delegate create(Class delegateClass, Class[] parameterTypes, Object[] parameters)
      throws ObjectFactoryException
  {
    return (Delegate) factory.instantiate(delegateClass,parameterTypes,parameters);
  }

  public Delegate create(ServiceLocator locator, String environmentKey) throws ObjectFactoryException, ServiceLocatorException
  {
    // The string read here is passed straight to create(String).
    String className = locator.getString(environmentKey);
    return create(className);
  }

  public Delegate create(ServiceLocator locator, String environmentKey, Class[] parameterTypes, Object[] parameters) throws ObjectFactoryException, ServiceLocatorException
  {
    String className = locator.getString(environmentKey);
    // A missing env-entry is reported as an ObjectFactoryException naming the key, before any
    // instantiation is attempted.
    if (className==null)
    {
      throw new ObjectFactoryException("Unable to determine class name, missing env-entry: " + environmentKey);
    }
    return create(className, parameterTypes, parameters);
  }
}
