package com.lanbevio.util.tree;

/**
 * Context for evaluating something.
 */

public interface Context
{
}
