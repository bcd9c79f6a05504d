package com.lanbevio.util;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;

/**
 * A principal identified by its name. Equality needs the same name and a matching scope from
 * equalsScope. Properties are exposed only as a read-only view.
 */
public abstract class AbstractPrincipal implements Principal, Serializable, Mappable {

  private String _name;
  private String _description;
  private Object _type;
  /**
   * Starts as the shared empty map, so get, isProperty and contains work before setProperties has
   * been called.
   */
  private Map _properties = Collections.EMPTY_MAP;

  protected AbstractPrincipal() {
    _name = null;
  }

  protected AbstractPrincipal(String name) throws NullPointerException {
    super();
    setName(name);
  }

  protected void setName(String name) throws NullPointerException {
    Assert.object(name, "no principal name provided");
    _name = name;
  }

  protected void setDescription(String description) throws NullPointerException {
    Assert.object(description, "no principal description provided");
    _description = description;
  }

  protected void setType(Object type) throws NullPointerException {
    Assert.object(type, "no principal type provided");
    _type = type;
  }

  protected void setProperties(Map properties) {
    Assert.object(properties, "no property map provided");
    // This is a read-only view over the caller's map, not a copy, so later changes the caller
    // makes to that map still show through here.
    _properties = Collections.unmodifiableMap(properties);
  }

  public Object getKey() {
    return _name;
  }

  public final String getName() {
    return _name;
  }

  public final String getDescription() {
    return _description;
  }

  public final Object getType() {
    return _type;
  }

  public final Map getProperties() {
    return _properties;
  }

  /**
   * Returns the value associated with the given key. This is just a
   * convenience, equivalent to
   * <br/> <code>getProperties().get(key)</code>.
   *
   * @param key a <code>String</code>
   * @return the associated value, or <code>null</code>
   */
  public final Object get(String key) {
    return _properties.get(key);
  }

  /**
   * A missing key and a key mapped to null both look up as null in this comparison.
   */
  public final boolean isProperty(String key, Object value) {
    return ObjectUtils.equals(_properties.get(key), value);
  }

  public String toString() {
    StringBuffer s = new StringBuffer(super.toString());
    s.append(": ").append(_name);
    if(_description != null) {
      s.append(" (\"").append(_description).append("\")");
    }
    return s.toString();
  }

  public int hashCode() {
    // Hashes the name only, so principals that are equal under equals share a hash. Needs a name
    // to have been set.
    return _name.hashCode();
  }

  /**
   * Final, so subclasses change equality only by overriding equalsScope.
   */
  public final boolean equals(Object other) {
    return
        other instanceof AbstractPrincipal &&
        equalsScope((Principal) other) &&
        _name.equals(((AbstractPrincipal) other)._name);
  }

  /**
   * Unlike get, this tells a key mapped to null apart from an absent key.
   */
  protected final boolean contains(String key) {
    return _properties.containsKey(key);
  }

  /**
   * Asks whether this Principal should be considered the same as
   * another Principal with the same name, e.g. when comparing with
   * {@link #equals(Object)}. If the two Principals should not be
   * considered the same, yet have the same names, then this method should be
   * overridden. The default implementation returns <code>true</code> if and only if
   * the other Principal is an instance of this instance's class:
   *
   * <code><pre>
   *   getClass().isInstance(other)
   * </pre></code>
   *
   * @param other a Principal
   * @return <code>true</code> iff this Principal should be considered
   *    "the same" (when {@link #equals(Object)} is true) as
   *    the other Principal
   */
  protected boolean equalsScope(Principal other) {
    return getClass().isInstance(other);
  }
}
