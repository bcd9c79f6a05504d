package com.lanbevio.util.database;

/**
 * <code>DataAccessObject</code> is a simple marker interface.
 * A type of sub-interface helpful when wanting to use a DAO abstract factory.
 */
public interface DataAccessObject {


}
