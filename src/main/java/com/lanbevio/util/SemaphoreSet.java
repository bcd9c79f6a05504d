package com.lanbevio.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages a set of keyed semaphores, supporting locking and releasing.
 * Semaphores are added by explicit invocation , or automatically created when
 * locked (see {@link #SemaphoreSet(boolean)}).
 */
public class SemaphoreSet implements Serializable {
    protected final Map semaphores = new HashMap();
    protected final boolean autoCreate;

    /**
     * Constructs a SemaphoreSet, with auto-creation of new named semaphores.
     * Equivalent to SemaphoreSet(true).
     */
    public SemaphoreSet() {
        this(true);
    }

    /**
     * Constructor with full control over auto-creation of new named semaphores.
     * @param autoCreate If false an exception is thrown when requesting a semaphore
     *        or lock on a name not previously pre-registered added by the
     *        {@link #add} method.
     */
    public SemaphoreSet(boolean autoCreate) {
        // autoCreate governs lock and get only. unlock always requires the key to be registered
        // already.
        this.autoCreate = autoCreate;
    }

    /**
     * Exlcusively locks the named semaphor, blocking until it's available.
     * @throws UnknownSemaphoreException if the named semaphore is unknown and
     *        could not be created.
     * @throws SemaphoreNotAvailableException if wait for ownership was
     *        interrupted or timed out.
     */
    public Semaphore lock(Object key, long timeOutMillis)
            throws UnknownSemaphoreException, SemaphoreNotAvailableException {
        // Lookup and creation hold the set's monitor, but acquire runs after it is released.
        // Blocking on one key therefore never stalls access to other keys.
        Semaphore semaphore = getOrCreate(key, autoCreate);
        semaphore.acquire(timeOutMillis);
        return semaphore;
    }

    /**
     * Lock the named semaphor, blocking until it's available.
     * @throws UnknownSemaphoreException if the named semaphore is unknown and
     *        could not be created.
     * @throws SemaphoreNotAvailableException if wait for ownership was interrupted.
     */
    public final Semaphore lock(Object key) throws UnknownSemaphoreException, SemaphoreNotAvailableException {
        return lock(key, 0);
    }

    /**
     * Unlock the named semaphor.
     * @throws UnknownSemaphoreException if the named semaphore is unknown
     * @throws IllegalMonitorStateException if the calling thread is not the current owner.
     */
    public void unlock(Object key) throws UnknownSemaphoreException, IllegalMonitorStateException {
        // Unlock never creates a semaphore. An unknown key throws UnknownSemaphoreException
        // instead of registering a semaphore nobody holds.
        getOrCreate(key, false).release();
    }

    /**
     * Returns the named semaphore; may construct a new semaphore if
     * autoCreate is true and the named semaphore is not among those
     * currently registered.
     * @throws UnknownSemaphoreException if the named semaphore is unknown
     */
    public Semaphore get(Object key) throws UnknownSemaphoreException {
        return getOrCreate(key, autoCreate);
    }

    /**
     * Returns the named semaphore; may construct a new semaphore if the create
     * argument is true and the named semaphore is not among those currently
     * registered. Invocations are sychronized on the SemaphoreSet to make the
     * test-act condition atomic.
     * @throws UnknownSemaphoreException if the named semaphore is doesn't exist
     * and could not be created.
     */
    protected synchronized Semaphore getOrCreate(Object key, boolean createIfMissing)
            throws UnknownSemaphoreException {
        // Keys follow HashMap rules, that is equals and hashCode, and null is accepted as a key.
        // Semaphores are never removed, so the map grows with each distinct key.
        Semaphore semaphore = (Semaphore)semaphores.get(key);
        if(semaphore == null) {
            if(! createIfMissing)
                throw new UnknownSemaphoreException("No semaphore for key: " + key);
            semaphore = new Semaphore();
            // add synchronizes on this same set. Java monitors are reentrant, so the nested call
            // does not block, and its duplicate check cannot fail because the key was just found
            // missing.
            add(key, semaphore);
        }
        return semaphore;
    }

    /**
     * Registers a new keyed semaphore. Invocations are synchronized to atomise
     * the test-act condition.
     * @throws IllegalArgumentException if the key (name) is already assigned.
     */
    public synchronized void add(Object key, Semaphore semaphore)
            throws IllegalArgumentException {
        // A duplicate key throws rather than replacing a semaphore that callers may already hold.
        if(semaphores.containsKey(key))
                throw new IllegalArgumentException("Semaphore already exists for key: " + key);
        semaphores.put(key, semaphore);
    }

}
