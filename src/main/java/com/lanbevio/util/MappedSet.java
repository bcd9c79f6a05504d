/*
 * Declares a Set whose elements can also be reached by a key computed from each element through
 * getKey, adding lookup, counting and removal by key, plus key and map views; MappedHashSet
 * implements it.
 */
package com.lanbevio.util;

import java.util.Map;
import java.util.Set;

public interface MappedSet extends Set, Cloneable {

    public boolean containsKey( Object key ) throws ClassCastException, NullPointerException;
    public boolean removeKey( Object key ) throws ClassCastException, NullPointerException;
    /**
     * MappedHashSet throws IllegalArgumentException here when the key holds more than one element.
     */
    public Object get( Object key ) throws IllegalArgumentException, ClassCastException, NullPointerException;
    public int getCount( Object key ) throws ClassCastException, NullPointerException;
    public Set getValues( Object key ) throws ClassCastException, NullPointerException;
    public Object getKey( Object value ) throws ClassCastException, NullPointerException;
    public Set keySet();
    public Map valueMap();
    public Mapper mapper();
    public Object clone();

}
