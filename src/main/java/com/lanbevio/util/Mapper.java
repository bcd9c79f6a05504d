/*
 * Computes the key a mapped set files each value under.
 */
package com.lanbevio.util;

import java.io.Serializable;

public interface Mapper extends Serializable {

    public Object getKey( Object value) throws ClassCastException, NullPointerException;

}
