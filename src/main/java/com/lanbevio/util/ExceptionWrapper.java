package com.lanbevio.util;

/**
 * A subclass of lanbevio exceptions that implement this interface is able to
 * wrap other exceptions and transform them into lanbevio exceptions. The
 * description of the error within the wrapped exception can be retained within
 * the wrapper. If the cause of the wrapped exception is not an Lanbevio
 * Exception, should pass the 'wrapped' exception as the cause for reference by
 * higher layers through {@link #initCause(Throwable)}.
 *
 */
public interface ExceptionWrapper {

    /**
     * Assign the wrapped exception as the cause. This is done by the
     * constructors in the implementing classes.
     *
     * @param wrapped the exception to wrap
     * @return this {@code ExceptionWrapper} object as a {@code Throwable}
     */
    public Throwable initCause(final Throwable wrapped);

    /**
     * Returns the wrapped exception.
     * The cause can be retrieved through {@link Exception#getCause()}.
     *
     * @return the wrapped exception
     */
    public Throwable getCause();

    /**
     * Returns a short description of this {@code ExceptionWrapper} object.
     * The message includes a description of the 'wrapped' exception.
     *
     * @return the {@code String} describing this object
     */
    public String getMessage();

    /**
     * Obtains the message display by the wrapper.
     *
     * @return the helper providing NLS messsages
     */
    public LanbevioException.Helper getHelper();
}
