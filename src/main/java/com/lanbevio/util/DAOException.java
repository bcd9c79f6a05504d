package com.lanbevio.util;

/**
 * The DAOException represents problems that occur in the Data Access Object
 * (DAO) and Data Transfer Object (DTO) components. In particular,
 * the root cause of such an error may be specific to the datastore system.
 */

public class DAOException extends LanbevioException {

  /**
   * Create a DAOException.
   */
  public DAOException () {
  }

  /**
   * Create a DAOException using the given message.
   * @param message The message to report to clients.
   */
  public DAOException (String message) {
    super(message);
  }

  /**
   * Create a DAOException using the given cause.  This is used primarily
   * when it is not necessary to add context information.
   */
  public DAOException (Throwable cause) {
    super(cause);
  }

  /**
   * Create a DAOException using the given message and wrapped exception.
   */
  public DAOException (String message, Exception e) {
    super(message, e);
  }

  /**
   * Create a DAOException using the given message, wrapped exception and
   * properties.
   */
  public DAOException (String message, Exception e, Object[] properties) {
    super(message, e, properties);
  }

  /**
   * If the causing exception is a DAOException, return it;
   * else, if not, wrap it in a new DAOException and return that.
   *
   * @param nestedException the exception that may already be a
   *                   DAOException
   * @param message the message string to use in the returned
   *                 DAOException, if one has to be created if
   *                    the nestedException is not a DAOException
   * @param properties the values to associate with the returned
   *                   DAOException, which should already be properly
   *                   ordered as they will replace the {n} markers in
   *                   the message
   * @return a DAOException
   */
  public static DAOException convert (Exception nestedException,
                                      String message,
                                      Object[] properties) {
    // An existing DAOException is returned unchanged, so the message and properties passed here
    // are ignored in that case.
    if (nestedException instanceof DAOException)
      return(DAOException) nestedException;
    else
      return new DAOException(message, nestedException, properties);
  }

  /**
   * Create a DAOException using the given message, wrapped exception and
   * statement.
   */

  public DAOException (String message, Exception e, Object statement) {
    // The statement is stored as the property named "java.sql.Statement", and can be null.
    super(message, e);
    setProperty("java.sql.Statement", statement);
   }

  /**
   * The output has no class name. A missing message or cause is printed as "null", e.g. "message:
   * x cause: null ".
   */
  public String toString () {
    StringBuilder sb = new StringBuilder();
    sb.append("message: ").append(super.getMessage()).append(" ");
    sb.append("cause: ").append(super.getCause()).append(" ");

    return sb.toString();
  }
}
