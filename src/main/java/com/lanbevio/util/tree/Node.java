package com.lanbevio.util.tree;

/**
 * Represents a node in a tree.
 */

public interface Node
{
    /**
     * @param context context for processing
     * @return result
     */

    Result process(Context context)
        throws TreeException;
}
