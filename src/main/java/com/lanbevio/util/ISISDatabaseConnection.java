package com.lanbevio.util;

import com.lanbevio.logging.Level;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Class to present a single point at which connections to the ISIS database are
 * gained.
 * 
 */
public class ISISDatabaseConnection
{

  /**
   * JNDI datasource name
   */
  public static String JNDI_ISIS_POOL
      = "java:comp/env/jdbc/isisPool";

  /**
   * Singleton instance
   */
  private static ISISDatabaseConnection instance = null;

  private ISISDatabaseConnection()
  {
  }

  /**
   * Returns a singleton instance
   */
  public static synchronized ISISDatabaseConnection getInstance()
  {
    // Synchronized so that concurrent first callers share one instance.
    if (instance == null)
    {
      instance = new ISISDatabaseConnection();
    }
    return instance;
  }

  /**
   * Gets a connection to the ISIS database.
   * 
   * @throws ISISConnectionException
   *           if unable to connect to the database or unable to lookup JNDI
   *           datasource
   */
  public Connection getConnection() throws ISISConnectionException
  {
    // Reads JNDI_ISIS_POOL on each call, so reassigning that public field redirects later lookups.
    return getConnection(JNDI_ISIS_POOL);
  }

  /**
   * Gets a connection to the ISIS database, through the specified JNDI
   * datasource.
   * 
   * @throws ISISConnectionException
   *           if unable to connect to the database or unable to lookup JNDI
   *           datasource
   */
  public Connection getConnection(String jndiName) throws ISISConnectionException
  {
    Assert.assertNotNull(jndiName);

    Context ctx = null;
    DataSource ds = null;
    Connection con = null;

    try
    {
      // A new naming context for each call, closed in finally whether or not the lookup succeeds.
      ctx = new InitialContext();
      ds = (DataSource) ctx.lookup(jndiName);
      // The caller owns the returned connection and must close it, for example with
      // closeConnection.
      con = ds.getConnection();
    }
    catch (NamingException e)
    {
      throw new ISISConnectionException("ISISDatabaseConnection: Unable to lookup ISIS DataSource.", e);
    }
    catch (SQLException e)
    {
      throw new ISISConnectionException("ISISDatabaseConnection: Unable to create connection to ISIS Database.", e);
    }
    finally
    {
      if (ctx != null)
      {
        try
        {
          ctx.close();
        }
        catch (NamingException namingE)
        {
          // A close failure is only logged, so a connection already obtained is still returned.
          ISISLogger.getLogger(this).logp(Level.WARNING, getClass().getName(),
              "getConnection", "Unable to close naming context", namingE);
        }
      }
    }

    return con;
  }

  /**
   * Attempts to close the dbConnection. Any exceptions are logged.
   */
  public void closeConnection(Connection dbConnection)
  {
    tryToCloseConnection(dbConnection);
  }

  /**
   * Attempts to close the dbConnection. Any exceptions are logged.
   */
  public void tryToCloseConnection(Connection dbConnection)
  {
    tryToCloseConnection(dbConnection, "Failed to close database connection");
  }

  /**
   * Attempts to close the dbConnection, with a custom error message. Any
   * exceptions are logged to at WARNING level.
   */
  public void tryToCloseConnection(Connection dbConnection, String message)
  {
    // A null connection is ignored, so this can run in finally blocks where opening may have
    // failed.
    if (dbConnection != null)
    {
      try
      {
        dbConnection.close();
      }
      catch (Exception e)
      {
        // Any Exception, runtime ones included, is logged at WARNING and not rethrown.
        ISISLogger.getLogger(this).logp(Level.WARNING, getClass().getName(),
            "tryToCloseConnection", message, e);
      }
    }
  }

}
