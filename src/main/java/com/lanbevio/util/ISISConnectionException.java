package com.lanbevio.util;

/**
 * Exceptions involving the ISIS database should be wrapped in this superclass.
 * 
 * @see javax.naming.NamingException
 * @see java.sql.SQLException
 */
public class ISISConnectionException extends LanbevioException
{

  /**
   * Thrown by ISISDatabaseConnection when the JNDI lookup or the connection request fails.
   */
  public ISISConnectionException()
  {
    super();
  }

  public ISISConnectionException(String message)
  {
    super(message);
  }

  public ISISConnectionException(String message, Exception e)
  {
    super(message, e);
  }

}
