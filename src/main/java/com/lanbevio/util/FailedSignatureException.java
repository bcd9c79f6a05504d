/*
 * Unchecked exception whose message prefixes the given signature text.
 */
package com.lanbevio.util;

public class FailedSignatureException extends RuntimeException {

    public FailedSignatureException(final String sig) {
        super("InvalidSignature: " + sig);
    }
}
