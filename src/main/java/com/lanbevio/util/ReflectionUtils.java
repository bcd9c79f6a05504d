package com.lanbevio.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Static operations on JavaBeans properties.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Returns the read method of each readable property of the class, keyed by property name.
     *
     * @param beanClass the class to introspect
     * @param includeClass whether the "class" property of Object.getClass is included
     */
    public static Map getAccessorMethods(Class beanClass, boolean includeClass) throws IntrospectionException {
        Map accessors = new HashMap();
        PropertyDescriptor[] properties = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++) {
            Method read = properties[i].getReadMethod();
            if (read != null && (includeClass || !"class".equals(properties[i].getName()))) {
                accessors.put(properties[i].getName(), read);
            }
        }
        return accessors;
    }

    /**
     * Returns the value of the bean's readable property.
     *
     * @throws NoSuchMethodException if the bean has no such readable property
     */
    public static Object getBeanProperty(Object bean, String name) throws Exception {
        Method read = (Method) getAccessorMethods(bean.getClass(), true).get(name);
        if (read == null) {
            throw new NoSuchMethodException("No readable property " + name + " in " + bean.getClass().getName());
        }
        return read.invoke(bean, new Object[0]);
    }
}
