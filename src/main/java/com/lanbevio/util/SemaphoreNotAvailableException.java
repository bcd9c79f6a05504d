package com.lanbevio.util;

/**
 * Thrown by {@link Semaphore#acquire} if lock wait is interrupted, or timed out.
 */
public class SemaphoreNotAvailableException extends LanbevioRuntimeException {

    public SemaphoreNotAvailableException(Semaphore semaphore) {
        this(semaphore, "Timed out waiting for semaphore lock");
    }

    public SemaphoreNotAvailableException(Semaphore semaphore, String msg) {
        super(msg);
        setProperty(semaphore);
    }

    public SemaphoreNotAvailableException(Semaphore semaphore, Throwable e) {
        // The cause's message becomes this exception's message.
        super(e.getMessage(), e);
        setProperty(semaphore);
    }

}
