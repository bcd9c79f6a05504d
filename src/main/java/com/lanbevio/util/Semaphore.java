package com.lanbevio.util;

import java.io.Serializable;

/**
 * <pre>
 * Provides a reentrant (recursive) semaphor, which can be acquired and
 * released by the same thread multiple times. It protects against accidental
 * release by ensuring the realeasing thread is the current owner thread.
 * It is also treats exceptions (including lock timeout) while waiting for
 * the semaphor gracefully, thus avoiding accidentaly acquiring an un-owned
 * semaphor.
 * A small runtime overhead (calls to Thread.currentThread()) is incurred
 * to support these features.
 * </pre>
 */
public class Semaphore implements Serializable {
    protected Thread owner     = null;
    protected int    lockCount = 0;
    protected int    useCount  = 0;

    /**
     * Acquire block for the given period waiting for exclusive ownership
     * of this semaphore.
     * @param timeOutMillis Milliseconds before timeout exception. <br/>
     *                    A timeout of 0 waits indefinitely.
     * @throws SemaphoreNotAvailableException if wait for ownership was
     *                    interrupted or timed out.
     *
     */
    public synchronized void acquire(long timeOutMillis) throws SemaphoreNotAvailableException {
        boolean checkForTimeOut = false;

        // A timeout of 0 blocks indefinitely, so no start time is needed.
        long startTime = timeOutMillis == 0 ? 0L : System.currentTimeMillis();

        Thread thread = Thread.currentThread();
        // Waits only while another thread holds the lock. The owner re-entering passes straight
        // through, which is what makes this reentrant.
        while(lockCount > 0 && owner != thread) {
            // The first pass has not waited yet, so it skips the deadline check. For example, with
            // a 500 ms timeout started at 1000, any wake-up at 1500 or later throws.
            if(checkForTimeOut) {
                if(System.currentTimeMillis() >= startTime + timeOutMillis)
                    throw new SemaphoreNotAvailableException(this);
            }
            try {
                // wait(0) waits until notified. A timed wait lasts until the deadline at most and can
                // end early on notify, so the loop re-tests both the lock and the deadline.
                wait(timeOutMillis == 0L ? 0L : Math.max(1L, startTime + timeOutMillis - System.currentTimeMillis()));
                checkForTimeOut = (timeOutMillis != 0L);
            } catch(InterruptedException e) {
                throw new SemaphoreNotAvailableException(this, e);
            }
        }

        lockCount++;
        // Only an outermost acquisition counts as a use. Nested acquisitions by the owner do not
        // raise useCount.
        if(lockCount == 1)
            useCount++;

        owner = thread;
    }

    /** Acquire block indefinitely but interruptable, for exclusive ownership of this semaphore. */
    public final synchronized void acquire() throws SemaphoreNotAvailableException {
        acquire(0L);
    }

    /**
     * Releases the semaphore from ownership by the calling thread.
     * @throws IllegalMonitorStateException if the calling thread is not the current owner.
     */

    public synchronized void release() throws IllegalMonitorStateException {
        if(owner != Thread.currentThread())
            throw new IllegalMonitorStateException("Caller is not the current owner of this semaphore");
        // Every acquire needs a matching release. Ownership clears only when the count returns to
        // zero.
        if(--lockCount == 0)
            owner = null;
        // One waiter is woken even if the count is still above zero. That waiter re-tests the loop
        // condition and waits again.
        notify();
    }

    /** Returns the how often this semaphore has been acquired. */
    public synchronized int getUseCount() {
        return useCount;
    }

    /** Textual summary of this semaphore. */
    public String toString() {
        return super.toString() + ": count=" + lockCount + ", uses=" + useCount;
    }
}
