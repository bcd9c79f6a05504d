package com.lanbevio.util.ejb;

/**
 * Marker interface for business delegates.
 */
public interface Delegate
{

}
