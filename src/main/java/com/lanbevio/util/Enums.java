package com.lanbevio.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class for enums.
 *
 */
public class Enums {

    /**
     * Scans through all public static final fields of the specified class and
     * collects all the field members that are of the same type as the class.
     * These are then corralled into a collection and returned.
     *
     * @param clazz the class to scan
     * @return collection (unmodifiable) containing all non-null members of the
     *         specified enum class
     * @throws InvalidMetaDataException if Java Reflection API cannot see the
     *         static fields
     */
    public static Collection getAllEnums(Class clazz) {
        Collection enumCol = new ArrayList();

        // use reflection to find all the static enum members in the
        // specified file.
        Field[] fields = clazz.getFields();
        // getFields returns only public fields, inherited ones included, in no guaranteed order.
        for (int i = 0; i < fields.length; i++) {
            // Exact type match, so constants declared as a subclass or a supertype of clazz are
            // skipped.
            if (fields[i].getType() == clazz) {
                int mod = fields[i].getModifiers();
                if (Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
                    // extract the instance of the enum and add to the
                    // collection
                    try {
                        // A null receiver is valid for static fields, and reading one also
                        // initializes the class if needed.
                        Object o = fields[i].get(null);
                        // A null constant, such as one read while the class is still initializing,
                        // is left out.
                        if (o == null) {
                            continue;
                        }
                        enumCol.add(o);
                    } catch (IllegalAccessException exc) {
                        // this is really a programmer error --
                        // invalid metadata
                        throw new InvalidMetaDataException(clazz, exc);
                    }
                }
            }
        }

        // return an unmodifiable set of enums
        // trying to modify the collection will cause an exception
        return Collections.unmodifiableCollection(enumCol);
    }

    /**
     * Scans through all static final fields of the specified class using
     * {@link #getAllEnums(Class)}.
     * Places them all into a {@link Map} and returns this map.
     * Note, that instances should implement {@link Mappable} so that
     * an ID can be obtained.
     *
     * @param clazz the class to scan
     * @return map containing all IDs and members of the specified
     *         enum class
     * @throws InvalidMetaDataException if Java Reflection API cannot see the
     *         static fields
     */
    public static Map getAllEnumsMap(Class clazz) {
        // Checked up front because every collected value is cast to Mappable below.
        Assert.assertTrue(
                Mappable.class.isAssignableFrom(clazz),
                "Enumerated type does not implement Mappable");
        Iterator iter = getAllEnums(clazz).iterator();
        final Map map = new HashMap();
        while (iter.hasNext()) {
            Mappable enumValue = (Mappable) iter.next();
            // Constants that share a key collapse to one entry, and the later one in getFields
            // order wins.
            map.put(enumValue.getKey(), enumValue);
        }
        return Collections.unmodifiableMap(map);
    }

}
