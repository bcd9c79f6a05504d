/*
 * Unchecked failure raised by business delegates, with every instance marked SEVERE. The convert
 * helper wraps only checked exceptions.
 */
package com.lanbevio.util.ejb;

import com.lanbevio.logging.Level;
import com.lanbevio.util.LanbevioRuntimeException;

public class DelegateException extends LanbevioRuntimeException {
  public DelegateException(Delegate source, String message) {
    this(source, message, null, null);
  }

  public DelegateException(Delegate source, String message, Throwable nested) {
    this(source, message, nested, null);
  }

  public DelegateException(Delegate source, String message, Throwable nested, Object[] replacement) {
    super(message, nested, replacement);
    // Every constructor ends here, so each instance carries the SEVERE property.
    setProperty(Level.SEVERE);
  }

  public static RuntimeException convert(Exception exception, Delegate source, String message) {
    // Runtime exceptions pass through unchanged, so convert never nests an unchecked failure.
    if (exception instanceof RuntimeException) {
      return (RuntimeException) exception;
    }

    return new DelegateException(source, message, exception);
  }
}
