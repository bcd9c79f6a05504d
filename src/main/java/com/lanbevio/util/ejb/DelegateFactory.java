/*
 * Declares ways to build a Delegate: from a class name or Class object, optionally with
 * constructor parameter types and values. A delegate can also be built from a class name read out
 * of a service locator's environment entry.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

public interface DelegateFactory
{
  Delegate create(String delegateClass) throws ObjectFactoryException;
  Delegate create(Class delegateClass) throws ObjectFactoryException;

  Delegate create(String delegateClass, Class[] parameterTypes, Object[] parameters)
      throws ObjectFactoryException;

  Delegate create(Class delegateClass, Class[] parameterTypes, Object[] parameters)
      throws ObjectFactoryException;

  /**
   * The locator forms can also fail with ServiceLocatorException while the environment entry is
   * read.
   */
  Delegate create(ServiceLocator locator, String environmentKey)
      throws ObjectFactoryException, ServiceLocatorException;

  Delegate create(ServiceLocator locator, String environmentKey, Class[] parameterTypes, Object[] parameters)
      throws ObjectFactoryException, ServiceLocatorException;
}
