package com.lanbevio.util;

import com.lanbevio.util.cache.CacheInfo;
import com.lanbevio.util.cache.CacheStatistics;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class to support metadata for objects which can be specialised,
 * but may fall-back to supertype metadata.
 *
 */
public class AnnotableImpl implements Annotable, Cloneable, CacheInfo {

  /**
   * Fixed so serialized instances stay readable while the field layout is unchanged.
   */
  private final static long serialVersionUID = 23000L;

  private static final int DEFAULT_INITIAL_CAPACITY = 5;

  /**
   * Locally set properties. These always shadow the parent's values for the same key.
   */
  private Map _annotations;
  private Annotable _parent;
  private boolean _inheriting;

  public AnnotableImpl() {
    this(DEFAULT_INITIAL_CAPACITY);
  }

  public AnnotableImpl(int initialCapacity) {
    _annotations = CollectionUtils.createMap(initialCapacity, true);
    _parent = null;
    _inheriting = true;
  }

  /**
   * Only the annotation map is cloned. The parent object is shared with other, not copied.
   */
  public AnnotableImpl(final AnnotableImpl other) {
    _parent = other._parent;
    _inheriting = other._inheriting;
    _annotations = CollectionUtils.clone(other._annotations, true);
  }

  /**
   * @see Map#clear
   */
  public void clear() {
    _annotations.clear();
  }

  /**
   * @return the parent
   */
  public Annotable getParent() {
    return _parent;
  }

  /**
   * returns value of the named key
   * @param property the name of the property
   * @return the value of the named property
   */
  public Object getProperty(final Object property) {
    return getProperty(property, _inheriting);
  }

  /**
   * @param property the name of the property
   * @param inherit whether to include properties inherited from parents
   * @return the value of the property or <code>null</code> if not known
   */
  public Object getProperty(final Object property, final boolean inherit) {
    // Tests for the key rather than the value, so a key mapped locally to null returns null and
    // hides any value the parent has.
    if (_annotations.containsKey(property)) {
      return _annotations.get(property);
    } else if (inherit) {
      // The parent is asked through its one-argument getter, so further steps up the chain follow
      // each parent's own inheritance setting, not inherit.
      return (null != _parent) ? _parent.getProperty(property) : null;
    } else {
      return null;
    }
  }

  /**
   * @param property the name of the property
   * @param defaultValue the value to use if a value cannot be found
   * @return the value of <code>property</code>, or <code>defaultValue</code>
   */
  public Object getProperty(final Object property, final Object defaultValue) {
    return getProperty(property, defaultValue, _inheriting);
  }

  /**
   * @param property the name of the property
   * @param defaultValue the value to use if property has no value
   * @param inherit whether to search the parent property
   * @return the value of the property, or the default if no property has
   * a non-<code>null</code> value
   */
  public Object getProperty(final Object property, final Object defaultValue, final boolean inherit) {
    // Unlike the two-argument form, a null found locally or in the parent gives defaultValue.
    // Example: local key mapped to null, parent "x", default "d" gives "d".
    Object value = null;
    if (_annotations.containsKey(property)) {
      value = _annotations.get(property);
    } else if (inherit && null != _parent) {
      value = _parent.getProperty(property);
    }
    return (null != value) ? value : defaultValue;
  }

  /**
   * @param property the name of the property
   * @return a guaranteed non-null boolean value associated to the
   * given key (could be the boolean false)
   */
  public boolean getPropertyAsBoolean(Object property) {
    return getPropertyAsBoolean(property, _inheriting);
  }

  /**
   * @param property the name of the property
   * @param inherit whether this property may be inherited from the
   * parent property
   * @return the property as a boolean, parsing its string value
   * if it is not a Boolean
   */
  public boolean getPropertyAsBoolean(Object property, boolean inherit) {
    Object value = getProperty(property, inherit);
    if (null == value) {
      return false;
    } else if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    }
    // Any text other than "true" (ignoring case) gives false, e.g. "yes" gives false.
    return Boolean.valueOf(value.toString()).booleanValue();
  }

  public int getPropertyAsInteger(final Object property) {
    return getPropertyAsInteger(property, _inheriting);
  }

  public int getPropertyAsInteger(final Object property, final boolean inherit) {
    Object value = getProperty(property, inherit);
    if (null == value) {
      return 0;
    } else if (value instanceof Integer) {
      return ((Integer) value).intValue();
    }
    // Text must parse as a whole int: "12" gives 12, while "12.0" or "abc" throw
    // NumberFormatException.
    return Integer.parseInt(value.toString());
  }

  /**
   * @param property the name of the property
   * @return a possibly empty List of values for the given key.
   */
  public List getPropertyAsList(final Object property) {
    return getPropertyAsList(property, _inheriting);
  }

  /**
   * @param property the name of the property
   * @param inherit whether to check the parent for property values
   * @return a possibly empty List of values for the given key
   */
  public List getPropertyAsList(final Object property, final boolean inherit) {
    Object value = getProperty(property, inherit);
    if (null == value) {
      return new ArrayList();
    } else if (value instanceof List) {
      // Returns the stored list itself, so changes made through it alter the property. Lists built
      // for a missing or single value are detached copies.
      return (List) value;
    } else {
      List list = new ArrayList();
      list.add(value);
      return list;
    }
  }

  /**
   * @return an Iterator on {@link #keySet}.
   * @see java.util.Map#keySet()
   */
  public Iterator getPropertyIterator() {
    return getPropertyIterator(_inheriting);
  }

  /**
   * @param inherit whether to include property keys from parents
   * @return an Iterator on {@link #keySet}
   *
   * @see #keySet()
   */
  public Iterator getPropertyIterator(boolean inherit) {
    Map properties = _annotations;
    if (inherit && _parent != null) {
      // The parent's getProperties follows the parent's own inheritance. Putting local values in
      // afterwards makes them win on shared keys.
      properties = new HashMap(_parent.getProperties());
      properties.putAll(_annotations);
    }
    return properties.keySet().iterator();
  }

  public Map getProperties() {
    return getProperties(_inheriting);
  }

  /**
   * @param inherit whether to include properties from parents; locally
   * assigned values take precedence
   *
   * @return an unmodifiable map
   * @see Map#entrySet()
   * @see java.util.Collections#unmodifiableMap(Map)
   */
  public Map getProperties(boolean inherit) {
    Map properties = _annotations;
    if (inherit && _parent != null) {
      properties = new HashMap(_parent.getProperties());
      properties.putAll(_annotations);
    }
    // When not inheriting, this is a view over the live local map, so it reflects later
    // setProperty calls.
    return Collections.unmodifiableMap(properties);
  }

  /**
   * @param property
   * @return true if this object, or any of its parents when inheriting,
   * has a property for the specified key.
   */
  public boolean hasProperty(Object property) {
    return hasProperty(property, _inheriting);
  }

  public boolean hasProperty(Object property, boolean inherit) {
    // The parent is asked with its own inheritance setting, as in getProperty.
    return _annotations.containsKey(property) ||
        (inherit && null != _parent && _parent.hasProperty(property));
  }

  /**
   * @return whether to recurse into the parent for property values
   */
  public boolean isInheriting() {
    return _inheriting;
  }

  /**
   * switch inheritance to enable or disable recursion into this
   * object's parent.
   * @param inherit whether to recurse
   */
  public void setInheritance(boolean inherit) {
    _inheriting = inherit;
  }

  /**
   * @param parent
   * @pre <code>this != parent</code>
   * @post <code>getParent() == parent</code>
   */
  public void setParent(Annotable parent) {
    // No check is made here. A chain that loops back to this object makes inheriting lookups
    // recurse until the stack overflows.
    _parent = parent;
  }

  /**
   * @param property the name of the property
   * @return the removed property value
   */
  public Object remove(Object property) {
    return _annotations.remove(property);
  }

  /**
   * @param property the name of the property
   * @param bool
   * @see #setProperty(Object, Object)
   */
  public void setProperty(Object property, boolean bool) {
    setProperty(property, bool ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setProperty(Object property, int i) {
    setProperty(property, new Integer(i));
  }

  /**
   * @param property
   * @param value
   * @see Map#put(Object,Object)
   */
  public void setProperty(Object property, Object value) {
    _annotations.put(property, value);
  }

  /**
   * @param property the name of the property
   * @param value the value of the property
   * @param defaultValue the value to be used if the given
   * value is <code>null</code>
   * @see #setProperty(Object, Object)
   */
  public void setProperty(Object property, Object value, Object defaultValue) {
    setProperty(property, null != value ? value : defaultValue);
  }

  /**
   * property values are added as lists, requiring this function for access.
   * @param property the name of the property
   * @param value the value of the property
   * @see #setProperty(Object, Object)
   */
  public void setPropertyAsList(Object property, Object value) {
    // An inherited list is copied, so the value is added to a local list and the parent's stays.
    List list = getPropertyAsList(property);
    if (!_annotations.containsKey(property)) {
      list = new ArrayList(list);
    }
    list.add(value);
    // Needed when the key was missing or held a single value, because the list is then new and not
    // yet stored.
    setProperty(property, list);
  }

  /**
   * @param property the name of the property
   * @param value the value of the property
   * @param defaultValue the value to add if the new
   * value is <code>null</code>
   * @see #setPropertyAsList(java.lang.Object, java.lang.Object)
   */
  public void setPropertyAsList(Object property, Object value, Object defaultValue) {
    setPropertyAsList(property, null != value ? value : defaultValue);
  }

  /**
   * set properties from a map
   * @param metadata the properties to add to this object, replacing
   * existing values for the same keys
   */
  public void setProperties(Map metadata) {
    _annotations.putAll(metadata);
  }

  /**
   * @param annotable
   * @param results
   */
  public static Annotable annotateFromRow(Annotable annotable, ResultSet results) {
    return annotateFromRow(annotable, results, null, false);
  }

  /**
   * @param annotable
   * @param results
   * @param lookup
   */
  public static Annotable annotateFromRow(Annotable annotable, ResultSet results, Map lookup) {
    return annotateFromRow(annotable, results, lookup, true);
  }

  /**
   * @param annotable
   * @param results
   * @param lookup
   * @param addMissing
   */
  public static Annotable annotateFromRow(Annotable annotable, ResultSet results, Map lookup, boolean addMissing) {
    // An SQLException ends the copy silently. Columns already read stay set, and the annotable is
    // returned as it is.
    try {
      ResultSetMetaData metadata = results.getMetaData();
      // JDBC columns are numbered from 1. Only the row the cursor is on now is read; the caller
      // positions the cursor.
      for (int i = 1; i <= metadata.getColumnCount(); i ++) {
        String name = metadata.getColumnName(i);
        // Values are stored as strings; SQL NULL is stored as null, which shadows any parent
        // value.
        String value = results.getString(i);
        String realName = null;
        if (null != lookup) {
          realName = (String) lookup.get(name);
          if (null != realName) {
            annotable.setProperty(realName, value);
          } else if (addMissing) {
            annotable.setProperty(name, value);
          }
        } else {
          annotable.setProperty(name, value);
        }
      }
    } catch (SQLException sqle) {
    }
    return annotable;
  }

  /**
   * @param annotable
   * @param results
   */
  public static Annotable annotateFromResults(Annotable annotable, ResultSet results) {
    return annotateFromResults(annotable, results, null);
  }

  /**
   * @param annotable
   * @param results
   * @param lookup
   */
  public static Annotable annotateFromResults(Annotable annotable, ResultSet results, Map lookup) {
    try {
      // Each row is one name/value pair from columns 1 and 2. A later row with the same name
      // overwrites an earlier one.
      while (results.next()) {
        String name = results.getString(1);
        String value = results.getString(2);
        String realName = null;
        if (null != lookup) {
          realName = (String) lookup.get(name);
        }
        // A name that lookup does not map keeps its raw form.
        name = (null != realName) ? realName : name;
        annotable.setProperty(name, value);
      }
    } catch (SQLException sqle) {
    }
    return annotable;
  }

  // implement Map.

  public boolean containsKey(Object key) {
    // The Map queries see the merged view when inheriting. put, putAll, remove and clear act on
    // local properties only.
    return hasProperty(key, isInheriting());
  }

  public boolean containsValue(Object value) {
    return _annotations.containsValue(value) ||
        (null != _parent && isInheriting() &&
        _parent.containsValue(value));
  }

  public Set entrySet() {
    Set initialSet;

    if (null != _parent && isInheriting()) {
      // Entries compare by key and value, so a key set both here and in the parent with different
      // values gives two entries.
      initialSet = _parent.entrySet();
    } else {
      initialSet = new HashSet();
    }

    // Copied first, since a Flat3Map hands out one reused entry object.
    initialSet.addAll(new HashMap(_annotations).entrySet());

    return initialSet;
  }

  public Object get(Object key) {
    return getProperty(key, isInheriting());
  }

  public boolean isEmpty() {
    return getProperties(isInheriting()).isEmpty();
  }

  public Set keySet() {
    Set initialSet;

    if (null != _parent && isInheriting()) {
      // The result is a built set, not a live view. Removing from it does not remove properties.
      initialSet = _parent.keySet();
    } else {
      initialSet = new HashSet();
    }

    initialSet.addAll(_annotations.keySet());

    return initialSet;
  }

  public Object put(Object key, Object value) {
    setProperty(key, value);

    // Always returns null, not the previous value.
    return null;
  }

  public void putAll(Map other) {
    setProperties(other);
  }

  public int size() {
    // Counts merged keys, so a key set both locally and in the parent counts once.
    return getProperties(isInheriting()).size();
  }

  public Collection values() {
    return getProperties(isInheriting()).values();
  }

  public Object clone() {
    try {
      AnnotableImpl clone = (AnnotableImpl) super.clone();
      // super.clone copies fields shallowly. Replacing the map stops the clones from sharing local
      // properties; the parent stays shared.
      clone._annotations = CollectionUtils.clone(clone._annotations, true);
      return clone;
    } catch (CloneNotSupportedException cloneE) {
      // Shouldn't happen, we've implemented clone.
      throw new LanbevioRuntimeException("Unable to clone AnnotableImpl", cloneE);
    }
  }

  public String toString() {
    return new StringBuilder()
        .append(getClass().getName())
        .append(", metadata: ").append(_annotations).append("\n")
        .append("parent: ").append(_parent).append("\n")
        .append("isInheriting: ").append(_inheriting).toString();
  }

  // implement CacheInfo

  public void appendInfo(StringBuffer buffer) {
    // Reports local properties only; inherited ones are not counted.
    CacheStatistics.appendCount(buffer, _annotations.size(), " property", " properties");
  }

  public void appendCSV(StringBuffer buffer) {
    buffer.append(_annotations.size());
  }

  public int getItemCount() {
    return _annotations.size();
  }

}
