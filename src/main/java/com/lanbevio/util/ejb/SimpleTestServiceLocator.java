package com.lanbevio.util.ejb;

import com.lanbevio.test.TestServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

import java.util.Map;

import javax.sql.DataSource;

/**
 * Implementation of TestServiceLocator used for Unit Testing
 * String references are used instead of using JNDI.
 * When initialising the ServiceLocator, simply use 
 * getInstance() and set() methods, ie:<br>
 * <pre>
 *   ServiceLocator locator = ServiceLocator.getInstance();
 *   Hashtable hash = new Hashtable();
 *   hash.put( "URL", "http://localhost");
 *   locator.set( new TestServiceLocator( hash ));
 * 
 * If you require a DataSource, then set the supplied DataSource or
 * call the following method:
 * 
 *    ((TestServiceLocator)locator.getSelf()).setDataSource( ds );
 * </pre>
 * NB Objects other than String or DataSource will be ignored
 */
public class SimpleTestServiceLocator extends TestServiceLocator {
    
    /**
     * Optional DataSource from the second constructor; null means getDataSource defers to the
     * superclass.
     */
    private DataSource data;
    
    /**
     * Creates a new instance of SimpleTestServiceLocator.
     */
    public SimpleTestServiceLocator(Map references) {
        // No DataSource is given here, so getDataSource always falls back to the superclass.
        super(new TestContext(), true, references);
    }
    
    /**
     * Creates a new instance of SimpleTestServiceLocator that returns
     * the given DataSource.
     */
    public SimpleTestServiceLocator(Map references, DataSource data) {
        super(new TestContext(), true, references);
        this.data = data;
    }
    
    /**
     * Overridden implementation that returns a String supplied in 
     * the references used in the constructor.
     *
     * @param envName the name of the object in the table
     * @return the string found, or null
     * @throws ServiceLocatorException cannot retrieve the object
     */
    public String getString( String envName ) throws ServiceLocatorException {
        // A name absent from the references yields null, which ServiceLocatorDAOFactoryImpl
        // reports as a missing DAO class. The value is cast, so a non-String stored under the name
        // throws ClassCastException.
        return (String)getRefs().get( envName );
    }

    /**
     * Overriden implementation that returns the DataSource supplied in the
     * constructor, or otherwise the one set by calling:
     * 
     * ((TestServiceLocator)locator.getSelf()).setDataSource( ds );
     */
    public DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {
        // A DataSource given to the constructor takes precedence over whatever the superclass
        // would return.
        if(data == null){
            return super.getDataSource(dataSourceName);
        }
        else {
            return data;
        }
    }
}
