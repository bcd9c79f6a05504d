package com.lanbevio.util.rmi;

import com.lanbevio.util.LanbevioRuntimeException;

import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class acquires a reference to an RMI Registry, and deploys a number of user-defined
 * RMI objects into it.
 */
public class RegistryManager {

    public static final String CONFIG_BUNDLE_NAME = "com.lanbevio.util.rmi.registry";
    public static final String RM_PORT = "PORT";
    public static final String RM_PREFIX = "RM_";
    public static final int DEFAULT_PORT = 1099;

    private Registry _registry;
    private static ResourceBundle _config;

    //populate the _config resource bundle with values from the config properties file.
    static {
        try {
            _config = ResourceBundle.getBundle(CONFIG_BUNDLE_NAME);
        }
        catch(MissingResourceException mre) {
            throw new LanbevioRuntimeException("Unable to find " + CONFIG_BUNDLE_NAME + ".properties - RegistryManager is unusable", mre);
        }
    }

    /**
     * Returns a registry name, ie //localhost:1099/, to be used in Naming.lookup() or Naming.bind().
     */
    public static String getRegistryName() {
      return "//localhost:" + getPort() + "/";
    }

  /*
   * Returns the registry port number.
   */
  private static int getPort() {
        int port = 0;
        try {
            // The key read is "RM_PORT". A missing key falls back to 1099. A non-numeric value
            // throws NumberFormatException, which is not caught here.
            port = Integer.parseInt(_config.getString(RM_PREFIX + RM_PORT));
        } catch (MissingResourceException mre) {
            port = DEFAULT_PORT;
        }
        return port;
    }

    /**
     * Instantiates a Registry Manager.
     */
    public RegistryManager() throws MissingResourceException {
    }

    public void deployRemoteObjects()
            throws RegistryManagerException {
        //iterate over all the remotable objects and register them in the registry.
        Enumeration keys = _config.getKeys();
        // Keys starting with RM_ are settings. Every other key is a binding name whose value is a
        // class name. The bundle gives no key order, and the first failure stops the remaining
        // deployments.
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!key.startsWith(RM_PREFIX)) {
                deployRemoteObject(key, _config.getString(key));
            }
        }
    }

    private void deployRemoteObject(String name, String className) throws RegistryManagerException {
        System.out.println("Deploying " + name);
        try {
            Class clazz = Class.forName(className);
            Object object = clazz.newInstance();
            // getOrCreateRegistry must run first, because with _registry still null this throws.
            // rebind replaces any existing binding of the same name. A class that is not Remote
            // fails the cast, and the generic catch below wraps it.
            _registry.rebind(name, (Remote) object);
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Couldn't load class, is it in the classpath and is it correctly specified in the " +
                    "properties file?");
            throw new RegistryManagerException("Couldn't load class", cnfe);
        } catch (InstantiationException ie) {
            System.out.println("Couldn't instantiate object. Does it have a default constructor?");
            throw new RegistryManagerException("Couldn't instantiate object", ie);
        } catch (IllegalAccessException iae) {
            throw new RegistryManagerException("Couldn't instantiate object", iae);
        } catch (RemoteException re) {
            System.out.println("Couldn't bind object into registry. Does it implement a Remote interface?");
            throw new RegistryManagerException("Couldn't instantiate object", re);
        } catch(Exception e){
          throw new RegistryManagerException(e);
        }
    }

    /**
     * Acquires a registry object.
     *
     * If a registry object cannot be obtained then a RegistryManagerException
     * will be thrown and execution will stop.
     */
    public void getOrCreateRegistry() throws RegistryManagerException {
        // Creating is tried first, and looking up an existing registry on the same port is the
        // fallback. getRegistry does not contact the registry, so a dead registry only shows up
        // later at rebind.
        int port = getPort();
        //first try and create a new registry
        try {
            _registry = LocateRegistry.createRegistry(port);
            System.out.println("Created registry on port " + port);
        }
        //if this fails then a registry probably already exists
        catch (RemoteException re) {
            System.out.println("Couldn't create new registry. Trying to find existing one");
            try {
                _registry = LocateRegistry.getRegistry(port);
                System.out.println("Located existing registry on port " + port);
            } catch (RemoteException re1) {
                System.out.println("Couldn't create or locate an existing registry. Cannot start applications");
                throw new RegistryManagerException(re1);
            }
        }
    }

    /**
     * Entry point to the RegistryManager.
     *
     * It does not take command line arguments.
     *
     * @param args command line arguments.
     */
    public static void main(String[] args) {
        try {
            // Installed only when none is present, and before any classes are loaded or bound.
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
                System.out.println("RMISecurityManager installed.");
            }

            RegistryManager rm = new RegistryManager();
            rm.getOrCreateRegistry();
            System.out.println("Acquired registry");
            rm.deployRemoteObjects();
            System.out.println("All remote objects deployed");
        }
        catch (MissingResourceException mre) {
            System.out.println("Problem reading configuration file");
            mre.printStackTrace();
            System.exit(1);
        }
        catch (RegistryManagerException rme) {
            rme.printStackTrace();
            System.exit(1);
        }
        catch (Exception e){
          e.printStackTrace();
          System.exit(1);
        }
    }
}
