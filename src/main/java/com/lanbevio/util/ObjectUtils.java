package com.lanbevio.util;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Null-safe operations on any object.
 */
public final class ObjectUtils {

    /**
     * The stand-in for null where null cannot be stored. It is Mappable, with null as its key,
     * and equal to null and to itself.
     */
    private static final Object NULL = new Null();

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /**
     * Returns the object's hash code, or 0 for null.
     */
    public static int getHashCode(Object object) {
        return (object == null) ? 0 : object.hashCode();
    }

    /**
     * Returns a copy made by the object's public clone method.
     *
     * @throws IllegalArgumentException if the object can't be cloned so
     */
    public static Object clone(Object object) throws IllegalArgumentException {
        if (!(object instanceof Cloneable)) {
            throw new IllegalArgumentException("Not cloneable: " + object);
        }
        try {
            Method clone = object.getClass().getMethod("clone", new Class[0]);
            return clone.invoke(object, new Object[0]);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to clone " + object.getClass().getName() + ": " + e);
        }
    }

    /**
     * Returns the stand-in for null, or the object itself.
     */
    public static Object maskNull(Object object) {
        return (object == null) ? NULL : object;
    }

    /**
     * Returns null for the stand-in of null, or the object itself.
     */
    public static Object unmaskNull(Object object) {
        return (object == NULL) ? null : object;
    }

    public static String toStringOrNull(Object object) {
        return (object == null) ? null : object.toString();
    }

    /**
     * Returns the object's string, or "" for null.
     */
    public static String toNonNullString(Object object) {
        return (object == null) ? "" : object.toString();
    }

    private static final class Null implements Mappable, Nullable, Serializable {
        private static final long serialVersionUID = 23000L;

        public Object getKey() {
            return null;
        }

        public boolean isNull() {
            return true;
        }

        public boolean equals(Object object) {
            return object == null || object == this;
        }

        public int hashCode() {
            return 0;
        }

        public String toString() {
            return "null";
        }

        private Object readResolve() {
            return NULL;
        }
    }
}
