package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;
import com.lanbevio.util.database.DAOFactoryImpl;
import com.lanbevio.util.database.DataAccessObject;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * Factory object to create DAO objects using the ServiceLocator
 */
public class ServiceLocatorDAOFactoryImpl extends DAOFactoryImpl  
  implements ServiceLocatorDAOFactory {

    /**
     * Returns a new DAO instance
     * @param locator Service Locator used to find the Class name in the Environment
     * @param conn Connection object for DAO
     * @return DAO instance
     */
    public DataAccessObject create(ServiceLocator locator, Connection conn) 
        throws ObjectFactoryException, ServiceLocatorException {
        // Uses the default entry name "dao", so the locator must hold a class name under that
        // name.
        return create(locator, DAO_ENV_ENTRY, conn);
    }
    
    /**
     * Returns a new DAO instance
     * @param locator Service Locator used to find the Class name in the Environment
     * @param envName Name used to find the Class name in the environment
     * @param conn Connection object for DAO
     * @return DAO instance
     */
    public DataAccessObject create(ServiceLocator locator, String envName, Connection conn) 
        throws ObjectFactoryException, ServiceLocatorException {
        // Find the implementation name in the environment
        String className = locator.getString(envName);
        // Check it exists
        if (className == null) {
            // A missing entry is reported here, naming the entry looked up, before any DAO is
            // created.
            throw new ServiceLocatorException("Unable to find DAO class name using "+envName);
        }
        // Create the DAO
        return create(className, conn);
    }
    
    /**
     * Returns a new DAO instance, using the default dao environment name and jdbc datasource
     * @param locator Service Locator used to find the Class name in the Environment
     * @return DAO instance
     */
    public DataAccessObject create(ServiceLocator locator) 
        throws ObjectFactoryException, ServiceLocatorException, java.sql.SQLException {
        // Both defaults: the class name comes from "dao" and the connection from the data source
        // bound at "jdbc/DataSource". The connection opened on this path goes to the DAO and is
        // not closed by this class.
        return create(locator, DAO_ENV_ENTRY, "jdbc/DataSource");
    }
    
    /**
     * Returns a new DAO instance, using the default dao environment name and jdbc datasource
     * @param locator Service Locator used to find the Class name in the Environment
     * @param envName Name used to find the class name in the environment
     * @param dataSource Name used to find the datasource in the environment
     * @return DAO instance
     */
    public DataAccessObject create(ServiceLocator locator, String envName, String dataSource)
        throws ObjectFactoryException, ServiceLocatorException, java.sql.SQLException {
        // Get the Connection
        Connection conn = getConnection(locator, dataSource);
        // Create the DAO
        return create(locator, envName, conn);
    }
    
    /**
     * Finds the javax.sql.DataSource and returns the Connection
     * @param locator The serviceLocator object
     * @param localJndiName The JNDI name for the datasource
     * @return A Connection object
     */
    private Connection getConnection(ServiceLocator locator, String localJndiName) 
        throws java.sql.SQLException {

        // Get the datasource
        DataSource ds = locator.getDataSource(localJndiName);
        // return the connection
        return ds.getConnection();
    }


}
