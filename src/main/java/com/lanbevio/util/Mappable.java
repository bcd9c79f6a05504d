package com.lanbevio.util;

/**
 * Interface for any class whose instances can be put into a map keyed on
 * the value returned by {@link #getKey()}.
 */
public interface Mappable {
	/**
	 * Returns a unique, synthetic, key.  It is recommended that some
	 * internal id is prepended to ensure uniqueness of database persisted
	 * objects.
	 *
	 * @return the key associated with this object.
	 */
	Object getKey ( );
}
