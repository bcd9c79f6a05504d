package com.lanbevio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements the Set interface using non-hashed ArrayList, for objects that
 * don't implement the <code>hashCode</code> contract properly,
 * but for which <code>equals</code> works correctly. By default
 * <code>add</code> rejects elements already contained; this check can be
 * switched off at construction.
 *
 * @see java.util.Set
 * @see java.util.ArrayList
 */
public class ArraySet extends ArrayList implements Set {

  private static final long serialVersionUID = 23000L;

  /**
   * Transient and built on first use, so it is rebuilt after deserialization.
   */
  private transient Set unmodifiableView = null;

  private boolean checkForDuplicates = true;

  public ArraySet() {
    super(5);
  }

  public ArraySet(int initialCapacity) {
    super(initialCapacity);
  }

  public ArraySet(int initialCapacity, boolean checkForDuplicates) {
    super(initialCapacity);
    this.checkForDuplicates = checkForDuplicates;
  }

  public ArraySet(Collection c) {
    // Presize with about 10% headroom.
    super((int) (c.size() * 11L + 9) / 10);
    // The presized list takes all of c through add, so duplicates are dropped.
    addAll(c);
  }

  /**
   * Copies the elements of s without the contains check, since a Set holds no duplicates.
   */
  public ArraySet(Set s) {
    super(s);
  }

  public boolean add(Object o) {
    // contains scans the list with equals, so each checked add costs time proportional to the
    // size. With the check off, duplicates are kept.
    return checkForDuplicates && contains(o) ? false : super.add(o);
  }

  public boolean addAll(Collection c) {
    boolean changed = false;
    for (Iterator i = c.iterator(); i.hasNext(); ) {
      changed |= add(i.next());
    }
    return changed;
  }

  public Set unmodifiableSet() {
    if (unmodifiableView == null) {
      unmodifiableView = Collections.unmodifiableSet(this);
    }
    return unmodifiableView;
  }

}
