package com.lanbevio.util;

import java.util.Collection;

/**
 * An object that decides itself how it joins and leaves a pool (see CollectionUtils).
 */
public interface Pooling {

    /**
     * Adds this object to the pool, returning true if the pool changed.
     */
    public boolean addTo(Collection pool);

    /**
     * Removes this object from the pool, returning true if the pool changed.
     */
    public boolean removeFrom(Collection pool);
}
