package com.lanbevio.util;

/**
 * Marker interface marking class as variable in state.
 */
public interface Stateful {

}
