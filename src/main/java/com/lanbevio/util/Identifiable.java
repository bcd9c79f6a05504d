package com.lanbevio.util;

/**
 * Marker interface for identifiable objects -- that is, an object which can be
 * considered unique. For example, no two enumerated objects should be equal, so
 * any enumerated class which implements equals, should also implement this
 * interface: the equals can simply return {@code (this==that)}.
 *
 */
public interface Identifiable {
}
