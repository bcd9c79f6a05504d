package com.lanbevio.util;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * This class provides central access to all services placed in JNDI; such as
 * DataSources, Connection and Destination factories, plain properties etc.
 */
public class ServiceLocator implements Serializable {
    /** The java:comp/env/ prefix for local object paths */
    public static final String LOCAL_ENV = "java:comp/env/";

    /**
     * Every name passed to lookup is resolved relative to this java:comp/env context.
     */
    protected final Context context;

    /**
     * Maps JNDI names to looked-up objects. The map is shared by all typed getters, so one name
     * caches one object whatever getter first fetched it.
     */
    protected Map cache;

    protected boolean caching;

    private Logger log;

    /** Protected constructure carrying the actual initialisation logic */
    protected ServiceLocator(boolean caching) throws ServiceLocatorException {

        log = Logger.getLogger("com.lanbevio.util");

        try {
            // Names are resolved under java:comp/env/, so callers pass "jdbc/x" rather than the
            // full path.
            context = (Context)new InitialContext().lookup(LOCAL_ENV);
            initCache(caching);
        } catch (NamingException ne) {
           throw new ServiceLocatorException(ne);
        } catch (Exception e) {
           throw new ServiceLocatorException(e);
        }
    }


    /** Protected constructure carrying the actual initialisation logic */
    protected ServiceLocator(Context localContext, boolean caching)
            throws NullPointerException {

        log = Logger.getLogger("com.lanbevio.util");

        Assert.object(localContext, "no local JNDI context provided");

        context = localContext;
        // initCache is overridable and runs inside the constructor, before any subclass field
        // initialisers. Synchronized declares no fields, so its override sees nothing
        // uninitialised.
        initCache(caching);
    }

    /** Public factory returning a properly intialised ServiceLocator */
    public static ServiceLocator getInstance(boolean caching)
            throws ServiceLocatorException {
        return new ServiceLocator(caching);
    }

    /** Public factory returning a properly intialised ServiceLocator */
    public static ServiceLocator getInstance(Context localContext,
            boolean caching) throws ServiceLocatorException, NullPointerException {
        return new ServiceLocator(localContext, caching);
    }

    /** Public factory returning a properly intialised thread safe ServiceLocator */
    public static ServiceLocator getSynchronizedInstance(boolean caching)
            throws ServiceLocatorException {
        // Lookups are serialised and the cache map is synchronized. However, the get-then-cache
        // sequence in each getter is not one atomic step, so two threads may look up the same name
        // and the later put wins.
        return new Synchronized(caching);
    }

    /** Public factory returning a properly intialised thread safe ServiceLocator */
    public static ServiceLocator getSynchronizedInstance(Context localContext,
            boolean caching) throws ServiceLocatorException, NullPointerException {
        return new Synchronized(localContext, caching);
    }

    /** Returns the local JNDI context */
    public  Context getContext() throws ServiceLocatorException {
        return context;
    }

    /**
     * getLocalHome
     *
     * @param jndiHomeName String
     * @return EJBLocalHome
     * @throws ServiceLocatorException
     */
    public EJBLocalHome getLocalHome(String jndiHomeName) throws ServiceLocatorException {

        EJBLocalHome home = null;
        try {
            // A name cached through another getter fails this cast. The ClassCastException is
            // caught below and wrapped.
            home = (EJBLocalHome) cache.get(jndiHomeName);
            if (home == null) {
                home = (EJBLocalHome) lookup(jndiHomeName);
                cache(jndiHomeName, home);
            }
            return home;
        } catch (Exception e) {
            log.log(Level.SEVERE, "JNDI error looking for: " + jndiHomeName, e);
           // Every failure, including a wrong-type cast, is logged at SEVERE and then rethrown as
           // ServiceLocatorException.
           throw new ServiceLocatorException(e);
        }
    }

    /**
     * Looks up the named home object as a remote home.
     * @throws ServiceLocatorException if the lookup fails or the bound object
     *          is not a remote home
     */
    public EJBHome getRemoteHome(String jndiHomeName, Class homeClass)
            throws ServiceLocatorException {
        try {
            // getRemoteObject already wraps its own exceptions, so this catch only sees the cast
            // of a result that is not an EJBHome.
            return (EJBHome) getRemoteObject(jndiHomeName, homeClass);
        } catch (ClassCastException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Looks up the named remote object and narrows it to the given type.
     * @throws ServiceLocatorException if the lookup or narrowing fails
     */
    public Object getRemoteObject(String jndiName, Class clazz)
            throws ServiceLocatorException {
        Object obj = null;
        try {
            obj = cache.get(jndiName);
            if ( obj == null ) {
                Object objref = lookup(jndiName);
                // The narrowed object is what gets cached. A later call for the same name with a
                // different class returns that earlier object without narrowing it again.
                obj = PortableRemoteObject.narrow(objref, clazz);
                cache(jndiName, obj);
            }
            return obj;
        } catch (Exception e) {
            log.log(Level.SEVERE, "JNDI error looking for: " + jndiName, e);
            throw new ServiceLocatorException(e);
        }
    }

    public EJBLocalObject createLocalObject(String localJndiName, Class homeClass)
            throws ServiceLocatorException {
        try {
            EJBLocalHome home = getLocalHome(localJndiName);
            // The create method is looked up on homeClass, not on the home's runtime class.
            // homeClass must declare a public no-argument create().
            return (EJBLocalObject) create(home, homeClass, localJndiName);
        } catch (ClassCastException e) {
            throw new ServiceLocatorException("Object bound to " + localJndiName
                    + " is not a local EJB");
        }
    }


    public EJBObject createRemoteObject(String localJndiName, Class homeClass)
            throws ServiceLocatorException {
        try {
            EJBHome home = getRemoteHome(localJndiName, homeClass);
            return (EJBObject) create(home, homeClass, localJndiName);
        } catch (ClassCastException e) {
            throw new ServiceLocatorException("Object bound to " + localJndiName
                    + " is not a remote EJB");
        }
    }


    private Object create(Object home, Class homeClass, String localJndiName)
            throws ServiceLocatorException {
        try {
            // A null parameter-type array and a null argument array are treated by reflection as
            // empty, which selects the no-argument create().
            Method create = homeClass.getMethod("create",null);
            return create.invoke(home, null);
        } catch (NoSuchMethodException exception) {
            throw new ServiceLocatorException("No create method for " + LOCAL_ENV
                    + localJndiName + " " + homeClass, exception);
        } catch (IllegalAccessException exception) {
            throw new ServiceLocatorException("Cannot access create method for "
                    + LOCAL_ENV + localJndiName + " " + homeClass, exception);
        } catch (InvocationTargetException exception) {
            // The create method's own exception is kept as the cause.
            throw new ServiceLocatorException("Exception in create method of "
                    + LOCAL_ENV + localJndiName + " " + homeClass, exception);
        }
    }

    /**
     * Returns a reference to the ConnectionFactory specified by name in the
     * environments JNDI.
     */
    public ConnectionFactory getConnectionFactory(String connFactoryName)
            throws ServiceLocatorException {
        ConnectionFactory factory = null;
        try {
            factory = (ConnectionFactory) cache.get(connFactoryName);
            if (factory == null) {
                factory = (ConnectionFactory) lookup(connFactoryName);
                cache(connFactoryName, factory);
            }
            return factory;
        } catch (Exception e) {
           throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns a reference to the Destination specified by name in the
     * environments JNDI.
     */
    public Destination getDestination(String destinationName)
            throws ServiceLocatorException {
        Destination destination = null;
        try {
            destination = (Destination) cache.get(destinationName);
            if (destination == null) {
                destination = (Destination) lookup(destinationName);
                cache(destinationName, destination);
            }
            return destination;
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns a reference to the QueueConnectionFactory specified by name in
     * the environments JNDI.
     * This method invoke <code>getConnectionFactory</code> thusly returning
     * a cached reference to the <code>QueueConnectionFactory</code>.
     */
    public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName)
            throws ServiceLocatorException{
        // Returns whatever getConnectionFactory found or cached under this name. This cast sits
        // outside any try, so a mismatch throws an unwrapped ClassCastException.
        return (QueueConnectionFactory) getConnectionFactory(qConnFactoryName);
     }

    /**
     * Returns a reference to the Queue specified by name in the environments
     * JNDI.
     * This method invoke <code>getDestination</code> thusly returning
     * a cached reference to the <code>Queue</code>.
     */
    public Queue getQueue(String queueName) throws ServiceLocatorException {
        // As above, a Destination that is not a Queue throws an unwrapped ClassCastException here.
        return (Queue) getDestination(queueName);
    }

    /**
     * Returns a reference to the TopicConnectionFactory specified by name in
     * the environments JNDI.
     * This method invoke <code>getConnectionFactory</code> thusly returning
     * a cached reference to the <code>TopicConnectionFactory</code>.
     */
    public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName)
            throws ServiceLocatorException {
        return (TopicConnectionFactory) getConnectionFactory(topicConnFactoryName);
     }

    /** Returns a reference to the Topic specified by name in the environments JNDI. */
    public Topic getTopic(String topicName) throws ServiceLocatorException {
        return (Topic) getDestination(topicName);
    }

    /** Returns a reference to the DataSource specified by name in the environments JNDI. */
    public DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {
        DataSource dataSource = null;
        try {
            dataSource = (DataSource) cache.get(dataSourceName);
            if (dataSource == null) {
                dataSource = (DataSource) lookup(dataSourceName);
                cache(dataSourceName, dataSource);
            }
            return dataSource;
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
    }


    public URL getUrl(String envName) throws ServiceLocatorException {
        try {
            // getUrl, getBoolean, getString and getObject bypass the cache and query JNDI on every
            // call.
            return (URL) lookup(envName);
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
    }

    public boolean getBoolean(String envName) throws ServiceLocatorException {
        Boolean bool = null;
        try {
            bool = (Boolean) lookup(envName);
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
        // An entry bound to null reaches this line and throws NullPointerException, not
        // ServiceLocatorException.
        return bool.booleanValue();
    }

    public int getInteger(String envName) throws ServiceLocatorException {
        try {
            String string = getString(envName);
            // parseInt does not trim, so " 42" fails. A null entry also throws
            // NumberFormatException, and both cases are wrapped.
            return Integer.parseInt(string);
        } catch ( NumberFormatException nfe) {
            throw new ServiceLocatorException(nfe);
        }
    }

    public String getString(String envName) throws ServiceLocatorException {
        try {
            return (String) lookup(envName);
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
    }

    public Object getObject(String envName) throws ServiceLocatorException {
        try {
            return lookup(envName);
        } catch (Exception e) {
            throw new ServiceLocatorException(e);
        }
    }


    //---------------------------- Protected methods ----------------------------//

    /** Thread unsafe lookup; override for safe behaviour */
    protected Object lookup(String name) throws NamingException {
      // Every getter funnels through this method, so overriding it changes the thread-safety of
      // all lookups.
      return context.lookup(name);
    }

    /** Thread unsafe caching; override for safe behaviour */
    protected void cache(String name, Object value) {
        // Nothing is stored while caching is off. A put into the immutable empty map would throw
        // UnsupportedOperationException.
        if(caching)
            cache.put(name, value);
    }

    /** Initialize caching if enabled; override for safe behaviour */
    protected void initCache(boolean enabled) {
        caching = enabled;
        // With caching off, the empty map always returns null, so every getter goes to JNDI each
        // time.
        cache = enabled ? new HashMap() : Collections.EMPTY_MAP;
    }

    /**
     * Thread-safe variant. Lookups lock the context, and an enabled cache is wrapped in a
     * synchronized map.
     */
    private static class Synchronized extends ServiceLocator {
        /** Protected constructure carrying the actual initialisation logic */
        protected Synchronized(boolean caching) throws ServiceLocatorException {
            super(caching);
        }

        /** Protected constructure carrying the actual initialisation logic */
        protected Synchronized(Context localContext, boolean caching)
                throws NullPointerException {
            super(localContext, caching);
        }

        /** Threadsafe lookup; safe environment lookup behaviour */
        protected Object lookup(String name) throws NamingException {
          // Locks on the context object, so lookups through this locator run one at a time.
          synchronized(context) {
            return context.lookup(name);
          }
        }

        /** Initialize threadsafe caching if enabled; safe environment caching behaviour */
        protected void initCache(boolean enabled) {
            super.initCache(enabled);
            if(enabled)
                cache = Collections.synchronizedMap(cache);
        }
    }

}
