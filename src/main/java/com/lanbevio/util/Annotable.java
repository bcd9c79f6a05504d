package com.lanbevio.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Some thing that can be annotated with simple Keys. Generally, if you're
 * going to implement this directly you should not implement {@link Map} and
 * vice-versa. Our task here is mostly to lock-down the semantics of users
 * wanting to annotate things versus users wanting to use Maps.
 *
 */
public interface Annotable extends Map, Serializable {

  /**
   * @see Map#clear
   */
  public void clear();

  /**
   * Sets which behaviour the one-argument getters, hasProperty, getProperties and
   * getPropertyIterator use. When true they fall back to the parent for keys not set locally. The
   * forms taking an explicit inherit flag ignore this setting for the first lookup step.
   */
  public boolean isInheriting();

  /**
   * The annotable to fall back on for keys this one does not hold. It may be null, and then every
   * lookup sees local values only. setParent requires this != parent, and lookups recurse through
   * the chain, so the chain of parents must not lead back to this object.
   */
  public Annotable getParent();

  /**
   * @param property
   */
  public Object getProperty(Object property);

  /**
   * @param property
   * @param inherit
   */
  public Object getProperty(Object property, boolean inherit);

  /**
   * @param property
   * @param defaultValue
   */
  public Object getProperty(Object property, Object defaultValue);

  /**
   * @param property
   * @param defaultValue
   * @param inherit
   */
  public Object getProperty(Object property, Object defaultValue, boolean inherit);

  /**
   * @param property
   */
  public boolean getPropertyAsBoolean(Object property);

  /**
   * @param property
   * @param inherit
   */
  public boolean getPropertyAsBoolean(Object property, boolean inherit);

  /**
   * @param property
   */
  public int getPropertyAsInteger(Object property);

  /**
   * @param property
   * @param inherit
   */
  public int getPropertyAsInteger(Object property, boolean inherit);

  /**
   * Retrieve a list of values for a given key. This differs from
   * {@link #getProperty(Object)} in that it always returns a List.
   *
   * @param property
   * @return a possibly empty List of values for the given key.
   */
  public List getPropertyAsList(Object property);

  /**
   * Retrieve a list of values for a given key. This differs from
   * {@link #getProperty(Object)} in that it always returns a List.
   *
   * @param property
   * @param parent
   * @return a possibly empty List of values for the given key.
   */
  public List getPropertyAsList(Object property, boolean parent);

  /**
   * Retrieve all the property keys from this annot, and from any parents
   * if we are inheriting.
   *
   * @return an Iterator on {@link #keySet}.
   * @see Map#keySet()
   */
  public Iterator getPropertyIterator();

  /**
   * Retrieve all the property keys from this annot and optionally any parents.
   * @param inherit whether to include property keys from parents
   *
   * @return an Iterator on {@link #keySet}.
   * @see Map#keySet()
   * @see #keySet()
   */
  public Iterator getPropertyIterator(boolean inherit);

  /**
   * Retrieve all the properties from this annotated object, with
   * values for locally-assigned properties overriding those of parent
   * objects. An unmodifiable map will be returned.
   *
   * @return an unmodifiable map
   * @see #getProperties(boolean)
   * @see Map#entrySet()
   * @see java.util.Collections#unmodifiableMap(Map)
   */
  public Map getProperties();

  /**
   * Retrieve all the properties from this annotated object and optionally
   * any of its parents. An unmodifiable map will be returned.
   * @param inherit whether to include properties from parents; locally
   * assigned values take precedence
   *
   * @return an unmodifiable map
   * @see #getProperties()
   * @see #entrySet()
   * @see java.util.Collections#unmodifiableMap(Map)
   */
  public Map getProperties(boolean inherit);

  /**
   * @param property
   * @return true if <code>property</code> is a valid key into the annotMap,
   * considering parents according to the current inheritance state
   */
  public boolean hasProperty(Object property);

  /**
   * Does this object, or any of its parents have a property with given name?
   *
   * @param property the name of the property
   * @param inherit whether to consider properties inherited from parents
   * @return true if <code>property</code> is a valid key into the annotMap
   */
  public boolean hasProperty(Object property, boolean inherit);

  /**
   * Flip the switch on this annot to indicate whether getProperty(key) calls
   * should recurse into the parent and retrieve that value.
   */
  public void setInheritance(boolean inherit);

  /**
   * @param parent
   * @pre <code>this != parent</code>
   * @post <code>getParent() == parent</code>
   */
  public void setParent(Annotable parent);

  /**
   * @param property
   * @param bool
   * @see #setProperty(Object, Object)
   */
  public void setProperty(Object property, boolean bool);

  /**
   * @param property
   * @param i
   * @see #setProperty(Object, Object)
   */
  public void setProperty(Object property, int i);

  /**
   * @param property the key for the property
   * @param value
   * @see Map#put(Object,Object)
   */
  public void setProperty(Object property, Object value);

  /**
   * @param property
   * @param value
   * @param defaultValue
   * @see #setProperty(Object, Object)
   */
  public void setProperty(Object property, Object value, Object defaultValue);

  /**
   * property values are added as lists, requiring this function for access.
   * Internal implementation may differ
   *
   * @param property
   * @param value
   * @see #setProperty(Object, Object)
   */
  public void setPropertyAsList(Object property, Object value);

  /**
   * List variant of {@link #setProperty(Object, Object, Object)}.
   */
  public void setPropertyAsList(Object property, Object value, Object defaultValue);

  /**
   * Set properties from a map.
   * Internal implementation may differ.
   * @param metadata
   */
  public void setProperties(Map metadata);

}
