/*
 * Abstract base for tree-processing failures; subclasses pass a message, and optionally the
 * causing exception, up to LanbevioException.
 */
package com.lanbevio.util.tree;

import com.lanbevio.util.LanbevioException;

/**
 * Exceptions thrown when processing trees.
 */

public abstract class TreeException
    extends LanbevioException
{
    public TreeException(String message)
    {
        super(message);
    }

    public TreeException(String message, Exception cause)
    {
        super(message, cause);
    }
}
