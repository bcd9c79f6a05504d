package com.lanbevio.util.tree;

/**
 * Indicates a filtering node.
 */

public interface Filter
    extends Node
{
    /**
     * Sets the node that follows this filter.
     */
    void setNext(Node node);
}
