/*
 * Supplies a ServiceLocator for tests, built over the given Context and caching flag, which both
 * go straight to the superclass, plus a map of references that getRefs returns. TestContext is an
 * in-memory Context over one HashMap keyed by string. Each Name overload turns its name into a
 * string with toString and calls the String form, so both forms share entries. Bind, rebind,
 * lookup and unbind work on that map. Every other operation throws a new
 * OperationNotSupportedException, and close leaves the bindings in place.
 */
package com.lanbevio.test;

import com.lanbevio.util.ServiceLocator;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * A ServiceLocator for tests, working on a given context (such as a {@link TestContext}) instead
 * of the container's JNDI, and holding a map of references for its subclasses to answer from.
 */
public class TestServiceLocator extends ServiceLocator {

    /**
     * Holds the caller's map itself, so a change made through getRefs or by the caller shows on
     * both sides.
     */
    private final Map refs;

    public TestServiceLocator(Context context, boolean caching, Map references) {
        super(context, caching);
        this.refs = references;
    }

    /**
     * Returns the references given to the constructor.
     */
    public Map getRefs() {
        return refs;
    }

    /**
     * An in-memory naming context: bind, rebind, lookup and unbind by name. Every other operation
     * throws OperationNotSupportedException.
     */
    public static class TestContext implements Context {
        /**
         * One map per context, shared by its methods; a name may be bound to null.
         */
        private final Map bindings = new HashMap();

        public Object lookup(String name) throws NamingException {
            // containsKey, not a null test, tells an unbound name from one bound to null: an
            // unbound name throws NameNotFoundException, while a null binding returns null.
            if (!bindings.containsKey(name)) {
                throw new NameNotFoundException(name);
            }
            return bindings.get(name);
        }

        public Object lookup(Name name) throws NamingException {
            // Keyed by the Name's toString, so a Name and the string it prints reach the same
            // binding.
            return lookup(name.toString());
        }

        public void bind(String name, Object object) throws NamingException {
            // Refuses a name already present, even one bound to null, and keeps the old object;
            // rebind is the overwriting form.
            if (bindings.containsKey(name)) {
                throw new NameAlreadyBoundException(name);
            }
            bindings.put(name, object);
        }

        public void bind(Name name, Object object) throws NamingException {
            bind(name.toString(), object);
        }

        public void rebind(String name, Object object) {
            bindings.put(name, object);
        }

        public void rebind(Name name, Object object) {
            rebind(name.toString(), object);
        }

        public void unbind(String name) {
            // Unbinding a name that isn't bound does nothing and throws nothing.
            bindings.remove(name);
        }

        public void unbind(Name name) {
            unbind(name.toString());
        }

        /**
         * Nothing to release; the bindings stay usable after close.
         */
        public void close() {
        }

        /**
         * Returned, not thrown, so each caller writes throw unsupported() and the compiler sees
         * the method end there, even where a value must be returned.
         */
        private static NamingException unsupported() {
            return new OperationNotSupportedException("not supported by TestContext");
        }

        public void rename(String oldName, String newName) throws NamingException {
            throw unsupported();
        }

        public void rename(Name oldName, Name newName) throws NamingException {
            throw unsupported();
        }

        public NamingEnumeration list(String name) throws NamingException {
            throw unsupported();
        }

        public NamingEnumeration list(Name name) throws NamingException {
            throw unsupported();
        }

        public NamingEnumeration listBindings(String name) throws NamingException {
            throw unsupported();
        }

        public NamingEnumeration listBindings(Name name) throws NamingException {
            throw unsupported();
        }

        public void destroySubcontext(String name) throws NamingException {
            throw unsupported();
        }

        public void destroySubcontext(Name name) throws NamingException {
            throw unsupported();
        }

        public Context createSubcontext(String name) throws NamingException {
            throw unsupported();
        }

        public Context createSubcontext(Name name) throws NamingException {
            throw unsupported();
        }

        public Object lookupLink(String name) throws NamingException {
            throw unsupported();
        }

        public Object lookupLink(Name name) throws NamingException {
            throw unsupported();
        }

        public NameParser getNameParser(String name) throws NamingException {
            throw unsupported();
        }

        public NameParser getNameParser(Name name) throws NamingException {
            throw unsupported();
        }

        public String composeName(String name, String prefix) throws NamingException {
            throw unsupported();
        }

        public Name composeName(Name name, Name prefix) throws NamingException {
            throw unsupported();
        }

        public Object addToEnvironment(String propName, Object propVal) throws NamingException {
            throw unsupported();
        }

        public Object removeFromEnvironment(String propName) throws NamingException {
            throw unsupported();
        }

        public Hashtable getEnvironment() throws NamingException {
            throw unsupported();
        }

        public String getNameInNamespace() throws NamingException {
            throw unsupported();
        }
    }
}
