package com.lanbevio.util.tree;

/**
 * Describes a condition to be evaluated.
 */

public interface Condition
{
    /**
     * @return true if the condition is satisfied
     */

    boolean test(Context context)
        throws TreeException;
}
