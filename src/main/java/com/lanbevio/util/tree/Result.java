package com.lanbevio.util.tree;

/**
 * Represents the result of a processing a tree.
 */

public interface Result
{
}
