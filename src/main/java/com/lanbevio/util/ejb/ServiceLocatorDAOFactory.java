package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;
import com.lanbevio.util.database.DAOFactory;
import com.lanbevio.util.database.DataAccessObject;

import java.sql.Connection;

/**
 * Factory object to create DAO objects using the ServiceLocator
 */
public interface ServiceLocatorDAOFactory extends DAOFactory {

    /**
     * Default environment entry whose value is the DAO implementation class name. Overloads taking
     * a data source name open a new Connection and pass it to the DAO; overloads taking a
     * Connection use the caller's. The factory does not close either.
     */
    String DAO_ENV_ENTRY = "dao";
    
    /**
     * Returns a new DAO instance
     * @param locator Service Locator used to find the Class name in the Environment
     * @param conn Connection object for DAO
     * @return DAO instance
     */
    DataAccessObject create(ServiceLocator locator, Connection conn) 
                throws ObjectFactoryException, ServiceLocatorException;
    /**
     * Returns a new DAO instance
     * @param locator Service Locator used to find the Class name in the Environment
     * @param envName Name used to find the Class name in the environment
     * @param conn Connection object for DAO
     * @return DAO instance
     */
    DataAccessObject create(ServiceLocator locator, String envName, Connection conn) 
                throws ObjectFactoryException, ServiceLocatorException;
    /**
     * Returns a new DAO instance, using the default dao environment name and jdbc datasource
     * @param locator Service Locator used to find the Class name in the Environment
     * @return DAO instance
     */
    DataAccessObject create(ServiceLocator locator) 
                throws ObjectFactoryException, ServiceLocatorException, java.sql.SQLException;
    /**
     * Returns a new DAO instance, using the default dao environment name and jdbc datasource
     * @param locator Service Locator used to find the Class name in the Environment
     * @param envName Name used to find the class name in the environment
     * @param dataSource Name used to find the datasource in the environment
     * @return DAO instance
     */
    DataAccessObject create(ServiceLocator locator, String envName, String dataSource) 
                throws ObjectFactoryException, ServiceLocatorException, java.sql.SQLException;}
