/*
 * Factory contract for building a DataAccessObject from a class name or Class, given a Connection.
 */
package com.lanbevio.util.database;

import com.lanbevio.util.ObjectFactoryException;

import java.sql.Connection;

public interface DAOFactory {

	public DataAccessObject create(String classname,Connection con) throws ObjectFactoryException;

	public DataAccessObject create(Class clazz,Connection con) throws ObjectFactoryException;
	
}
