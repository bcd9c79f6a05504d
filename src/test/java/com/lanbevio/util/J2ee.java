package com.lanbevio.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * The hosts that the J2EE jobs need, inside the test JVM: embedded Tomcat's naming as the JNDI
 * provider (java:comp/env), H2 in memory, and stand-ins made by java.lang.reflect.Proxy for
 * container objects such as EJB homes and contexts.
 */
public final class J2ee {

    private J2ee() {
    }

    /**
     * Returns the java:comp/env context that new InitialContext() finds.
     */
    public static synchronized Context env() throws NamingException {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
        InitialContext initial = new InitialContext();
        try {
            return (Context) initial.lookup("java:comp/env");
        } catch (NameNotFoundException e) {
            initial.createSubcontext("java:comp");
            return initial.createSubcontext("java:comp/env");
        }
    }

    /**
     * Binds the object at name under java:comp/env, creating the contexts on its path.
     */
    public static void bind(String name, Object object) throws NamingException {
        Context context = env();
        String[] parts = name.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            try {
                context = (Context) context.lookup(parts[i]);
            } catch (NameNotFoundException e) {
                context = context.createSubcontext(parts[i]);
            }
        }
        context.rebind(parts[parts.length - 1], object);
    }

    /**
     * An H2 in-memory database that lives while the JVM runs; settings such as MODE follow the name.
     * A pool, since the naming context would turn H2's plain (Referenceable) DataSource into a new
     * object at each lookup.
     */
    public static DataSource dataSource(String nameAndSettings) {
        return JdbcConnectionPool.create("jdbc:h2:mem:" + nameAndSettings + ";DB_CLOSE_DELAY=-1", "sa", "");
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(J2ee.class.getClassLoader(), new Class[] {type}, handler);
    }
}
