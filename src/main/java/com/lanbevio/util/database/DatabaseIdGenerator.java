package com.lanbevio.util.database;

import com.lanbevio.util.DAOException;
import com.lanbevio.util.LanbevioRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A database unique id generator.
 * Inherits from the abstract jdbc DAO class to ensure all common jdbc functionality
 * is available.
 */
public class DatabaseIdGenerator extends AbstractDAO {
	
	protected DatabaseIdGenerator(Connection con, String sequenceQuery) {
		super(con);
		this.sequenceQuery = sequenceQuery;
	}
	
	/**
	 * Reads column one of the first row. With no row, getInt throws SQLException, which is
	 * reported as LanbevioRuntimeException.
	 */
	public int getNextId() {		
	    
	    PreparedStatement stmt = null;
	    try{
	    	stmt = prepareStatement(sequenceQuery,"getNextId");
	    	ResultSet rs = stmt.executeQuery();
	    	rs.next();
	    	return rs.getInt(1);
	    	
	    } catch (SQLException sqlE){
	    	throw new LanbevioRuntimeException("Unable to generate id", sqlE);
	    } catch (DAOException daoE){
	    	throw new LanbevioRuntimeException("Unable to generate id", daoE);
	    } finally {
	    	// Close failures are swallowed so they never replace the returned id or the original
	    	// exception. stmt is still null if preparation failed, and close ignores null.
	    	try {
	    		close( stmt );	    			    		
	    	} 
	    	catch (DAOException e) {
	    	}
	    }
	}

	private String sequenceQuery;
	
	public static final String PROPERTY_KEY = "DatabaseIdGenerator.database";
	public static final String POSTGRESQL = "postgresql";
	public static final String ORACLE = "oracle";
	
	public static DatabaseIdGenerator getGenerator(Connection con, String sequenceName) {
		// Defaults to oracle when the system property is unset.
		String database = System.getProperty(PROPERTY_KEY, ORACLE);
		return getGenerator(con, sequenceName, database);
	}
	
	/**
	 * The match is case-sensitive, and any other name returns null. sequenceName goes verbatim
	 * into the SQL: "ids" gives "select nextval('ids')" or "select ids.nextval from dual".
	 */
	public static DatabaseIdGenerator getGenerator(Connection con, String sequenceName, String database) {
		if (database.equals(POSTGRESQL)) {
			return new DatabaseIdGenerator(con, "select nextval('" + sequenceName + "')");
		} else if (database.equals(ORACLE)) {
			return new DatabaseIdGenerator(con, "select " + sequenceName + ".nextval from dual");
		} else {
			return null;
		}
	}
}
