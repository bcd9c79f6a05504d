package com.lanbevio.util;

/**
 * Specifies that an object can have a null state.
 *
 */
public interface Nullable {

    /**
     * Return true if the object is null.
     */
    public boolean isNull();
}
