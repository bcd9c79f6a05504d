/*
 * Checks that a RegistryManager, once it has a registry and has deployed the remote objects of its
 * bundle, leaves a working Echo stub registered under "echo" and reports the matching registry
 * name.
 */
package com.lanbevio.util.rmi;

import static org.junit.Assert.assertEquals;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * RegistryManager with the test bundle com/lanbevio/util/rmi/registry.properties, which binds
 * an Echo on port 41099.
 */
public class RegistryManagerTest {

    public interface Echo extends Remote {
        String echo(String text) throws RemoteException;
    }

    public static class EchoImpl extends UnicastRemoteObject implements Echo {
        /**
         * An explicit constructor is required because the UnicastRemoteObject constructor throws
         * the checked RemoteException, which an implicit default constructor could not declare.
         */
        public EchoImpl() throws RemoteException {
        }

        public String echo(String text) {
            return text;
        }
    }

    @Test
    public void bindsEachObjectOfItsBundle() throws Exception {
        RegistryManager manager = new RegistryManager();
        manager.getOrCreateRegistry();
        manager.deployRemoteObjects();

        // The lookup returns a remote stub, so the echo call goes through RMI and should come back
        // unchanged.
        Echo echo = (Echo) LocateRegistry.getRegistry(41099).lookup("echo");
        assertEquals("hello", echo.echo("hello"));
        assertEquals("//localhost:41099/", RegistryManager.getRegistryName());
    }
}
