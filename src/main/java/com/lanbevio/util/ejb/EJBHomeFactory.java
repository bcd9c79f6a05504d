package com.lanbevio.util.ejb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Class that uses the service locator J2EE design pattern to obtain JNDI homes
 * for EJB's
 *
 * Example usage:
 *
 * <pre>

    Object localObj = null;

    ...

    try
    {
      EJBHome home = EJBHomeFactory.getInstance().lookupHome(
              "org.apache.ports.Namingweb.NamingHome", NamingHome.class );
      if(localObj == null)
      {
          localObj = ((NamingHome)home).create();
      }
    } catch(NamingException ne)
    {
      ...
    } catch(RemoteException re)
    {
      ...
    } catch(CreateException ce)
    {
      ...
    }

    Object remoteObj = ((LocalObj)localObj).getRemoteObj();
    // Now perform operations on remoteObj...

 * </pre>
 *
 */
public class EJBHomeFactory
{
    /**
     * Home cache keyed by home class. It is null when there is no caching, and only the Context
     * constructor creates it.
     */
    private Map homes = null;

    private Context ctx;

    private EJBHomeFactory() throws NamingException
    {
        // Each getInstance() call creates a new InitialContext and has no cache.
        ctx = new InitialContext();
    }

    private EJBHomeFactory(Context ctx)
    {
        // A synchronized map, so threads sharing one factory can share the cache.
        homes = Collections.synchronizedMap(new HashMap());
        this.ctx = ctx;
    }

    /**
     * Gets a new instance of EJBHomeFactory using a new initial context
     *
     * @return - new EJBHomeFactory, without home caching
     */
    public static EJBHomeFactory getInstance() throws NamingException
    {
        return new EJBHomeFactory();
    }

    /**
     * Gets an instance of EJBHomeFactory with a specific context
     *
     * @return - EJBHomeFactory with ctx
     */
    public static EJBHomeFactory getInstance(Context ctx)
    {
        return new EJBHomeFactory(ctx);
    }


    /**
     * Lookup home interface, caching it by home class when this factory
     * was created with a specific context
     *
     * @param jndiHomeName JNDI name of the home
     * @param homeClass Class of the home object type.
     * @return Home object
     */

    public EJBHome lookupHome(String jndiHomeName, Class homeClass) throws NamingException {
        EJBHome home = null;
        if(null != homes)
        {
            // Keyed by class, not JNDI name: once a home is cached, any name with the same home
            // class returns that cached home.
            home = (EJBHome) homes.get(homeClass);
        }
        if(null == home)
        {
            // Narrowing converts the looked-up reference to the home type. A failed lookup throws
            // NamingException and nothing is cached.
            home = (EJBHome) PortableRemoteObject.narrow(ctx
                    .lookup(jndiHomeName), homeClass);
            // If two threads miss the cache at once, both look up and both store. The later put
            // replaces the earlier one.
            if(null != homes)
            {
                homes.put(homeClass,home);
            }
        }
        return(home);
    }
}
