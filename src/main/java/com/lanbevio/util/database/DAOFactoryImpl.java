/*
 * Builds DataAccessObjects through one ObjectFactory, handing it Connection as the sole
 * constructor parameter type and the given connection as the argument.
 */
package com.lanbevio.util.database;

import com.lanbevio.util.ObjectFactory;
import com.lanbevio.util.ObjectFactoryException;

import java.sql.Connection;

public class DAOFactoryImpl implements DAOFactory {

	public DataAccessObject create(String classname,Connection con) throws ObjectFactoryException {
		// The created object must implement DataAccessObject, or the cast throws
		// ClassCastException.
		return ((DataAccessObject) factory.instantiate(classname,
		new Class[] {Connection.class},
		new Object[] {con}));
	}

	public DataAccessObject create(Class clazz,Connection con) throws ObjectFactoryException {
		return ((DataAccessObject) factory.instantiate(clazz,
		new Class[] {Connection.class},
		new Object[] {con}));
	}
	
	private ObjectFactory factory=new ObjectFactory();

}
