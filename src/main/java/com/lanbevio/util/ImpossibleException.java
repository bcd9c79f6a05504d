package com.lanbevio.util;

/**
 * Any exception that occurs when failure was thought to be impossible.
 */
public class ImpossibleException extends LanbevioRuntimeException {
    /**
     * Default message for a failure thought impossible; ExtendedMessageFormat uses it when a
     * token's digits fail to parse.
     */
    public ImpossibleException(final Exception incident) {
        super("An exception has been raised that was thought to be impossible", incident);
    }

    public ImpossibleException(final String message, final Exception cause) {
        super(message, cause);
    }

    public ImpossibleException(final String message, final Exception cause, final Object[] properties) {
        super(message, cause, properties);
    }
}
