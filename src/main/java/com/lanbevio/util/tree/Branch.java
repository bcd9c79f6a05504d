package com.lanbevio.util.tree;

/**
 * Represents a node with children.
 */

public interface Branch
    extends Node
{
    /**
     * Sets the condition, the node to run when it tests true, and the node to run when it tests
     * false.
     */
    void setCondition(Condition condition, Node yes, Node no);
}
