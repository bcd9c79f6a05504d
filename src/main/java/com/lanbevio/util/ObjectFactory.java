/*
 * Creates objects by reflection. Every overload ends in instantiate(Class, Class[], Object[]),
 * which calls a public constructor and turns any failure into an ObjectFactoryException.
 */
package com.lanbevio.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects by reflection.
 */
public class ObjectFactory {

    public Object instantiate(String className) throws ObjectFactoryException {
        // Empty type and argument arrays pick the public no-argument constructor.
        return instantiate(className, new Class[0], new Object[0]);
    }

    public Object instantiate(Class clazz) throws ObjectFactoryException {
        return instantiate(clazz, new Class[0], new Object[0]);
    }

    public Object instantiate(String className, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException {
        try {
            return instantiate(Class.forName(className), parameterTypes, parameters);
        } catch (ClassNotFoundException e) {
            // An unknown class name fails here, before any constructor is sought.
            throw new ObjectFactoryException("Class not found: " + className, e);
        }
    }

    /**
     * Calls the class's public constructor of the given parameter types.
     */
    public Object instantiate(Class clazz, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException {
        try {
            return clazz.getConstructor(parameterTypes).newInstance(parameters);
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception, so the cause is what the constructor threw,
            // not the reflection wrapper.
            throw new ObjectFactoryException("Constructor of " + clazz.getName() + " failed", e.getTargetException());
        } catch (Exception e) {
            // Catches everything else: no public constructor of those types, an abstract class, or
            // arguments that don't fit.
            throw new ObjectFactoryException("Unable to instantiate " + clazz.getName(), e);
        }
    }
}
