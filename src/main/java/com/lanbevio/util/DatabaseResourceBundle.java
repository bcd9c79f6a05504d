package com.lanbevio.util;

import com.lanbevio.logging.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle that reads the properties from the database. The table consists of
 * the following columns (all lower case).
 * <p><table border="1" width="100%" cellpadding="3" cellspacing="0">
 *   <tr bgcolor="#ccccff">
 *     <td align="left" colspan="6"><font size="+2"><b>Columns in"ResourceBundle"
 *       Table</b></font>
 *     </td>
 *   </tr>
 *   <tr>
 *     <td bgcolor="#ccccff" align="left"><b>Column Name</b></td>
 *     <td bgcolor="#ccccff" align="left"><b>Description</b></td>
 *   </tr>
 *   <tr>
 *     <td align="left">name
 *     </td>
 *     <td align="left">The bundle name
 *     </td>
 *   </tr>
 *   <tr>
 *     <td align="left">keyname
 *     </td>
 *     <td align="left">The key in the key value pair
 *     </td>
 *   </tr>
 *   <tr>
 *     <td align="left">value
 *     </td>
 *     <td align="left">The value in the key value pair
 *     </td>
 *   </tr>
 * </table>
 */
public abstract class DatabaseResourceBundle extends ResourceBundle {
  private Connection _connection;
  private boolean _caching;
  private HashMap _cache;
  private final String _name;

  private static final String SQL_READ_KEY =
    "select value from resourceBundle " +
    " where name=? and keyname=?";

  private static final String SQL_READ_ALL_KEYS =
    "select keyname from resourceBundle " +
    " where name=?";

  private static final String SQL_READ_ALL =
    "select keyname, value from resourceBundle " +
    " where name=?";

  /**
   * Instantiate a resource bundle based on the passed name.
   * Caching is turned on by default.
   * @param name the resource bundle name
   */
  public DatabaseResourceBundle(String name) {
    // With a null connection, the initial load in init fails with a NullPointerException. That
    // failure is caught, so caching ends up off and every lookup queries through the connection
    // later given to setConnection.
    this(null, name, true);
  }

  /**
   * Instantiate a resource bundle based on the passed name and connection.
   * Caching is turned on by default.
   * @param connection the Connection to use for queries
   * @param name the resource bundle name
   */
  public DatabaseResourceBundle(Connection connection,
                                String name) {
    this(connection, name, true);
  }

  /**
   * Instantiate a resource bundle based on the passed name, connection and caching state.
   * @param connection the Connection to use for queries
   * @param name the resource bundle name
   * @param caching caching on if true, i.e. the table is read once
   */
  public DatabaseResourceBundle(Connection connection,
                                String name,
                                boolean caching) {
    _name =  name;
    _connection = connection;
    _caching = caching;
    // Runs during construction, before any subclass constructor body, so only the connection
    // passed in here is available.
    init();
  }

  /**
   * Sets the connection used for subsequent queries.
   *
   * @param connection The connection to use when reading the resource bundle.
   */
  protected void setConnection (Connection connection) {
    _connection = connection;
  }

  /**
   * Handles requests from clients for resource bundle values.
   * @param key the key name to use to lookup the value
   * @return the value, or null when the key is not found
   */
  protected Object handleGetObject (String key) throws MissingResourceException {
    // A null return for a missing key lets ResourceBundle.getObject try the parent bundle and then
    // throw MissingResourceException. In caching mode the values are a snapshot taken at
    // construction, so later table changes are not seen.
    if (_caching) {
      return _cache.get(key);
    } else {
      return readKey(key);
    }
  }

  /**
   * Provide an enumeration of keys to clients.
   */
  public Enumeration getKeys () {
    if (_caching) {
      return Collections.enumeration(_cache.keySet());
    } else {
      return Collections.enumeration(readAllKeys());
    }
  }

  /**
   * Perform initialization tasks, loading the keys and values from the table
   * if caching is turned-on.
   */
  private void init () {
    if (_caching) {
      _cache = new HashMap();
       readAllKeysAndValues();
    }
  }

  /**
   * Read all of the keys and values for this resource bundle and cache them.
   * Caching is turned off if they cannot be read.
   */
  private void readAllKeysAndValues () {
    PreparedStatement statement = null;

    try {
      statement = _connection.prepareStatement(SQL_READ_ALL);
      statement.setString(1, _name);
      ResultSet results = statement.executeQuery();
      while (results.next()) {
        _cache.put(results.getString(1), results.getString(2));
      }
    } catch (Exception e) {
      ISISLogger.getLogger(this).logp(Level.SEVERE, getClass().getName(), "readAllKeysAndValues", "Unable to load resource bundle data", e);
      // On any failure, lookups fall back to one query per key. The partly filled cache is then
      // ignored.
      _caching = false;
    } finally {
      // Closing the statement also closes its ResultSet. The connection is not closed here.
      close(statement);
    }
  }

  /**
   * Provide all of the keys defined for this resource bundle.
   * @return list of keys
   */
  private List readAllKeys () {
    List list = new ArrayList();
    PreparedStatement statement = null;

    try {
      statement = _connection.prepareStatement(SQL_READ_ALL_KEYS);
      statement.setString(1, _name);
      ResultSet results = statement.executeQuery();
      while (results.next()) {
        list.add(results.getString(1));
      }
    } catch (Exception e) {
      ISISLogger.getLogger(this).logp(Level.SEVERE, getClass().getName(), "readAllKeys", "Unable to load resource bundle data", e);
    } finally {
      close(statement);
    }
    // Returns an empty or partial list when the query fails.
    return list;
  }

  /**
   * Read the requested key (if it exists) from the database table.
   * @param key the key to use to lookup the value
   * @return value the value to return or null if the key does not exist
   *         or cannot be read
   */
  private String readKey (String key) throws MissingResourceException {
    PreparedStatement statement = null;

    try {
      statement = _connection.prepareStatement(SQL_READ_KEY);
      statement.setString(1, _name);
      statement.setString(2, key);
      ResultSet results = statement.executeQuery();
      // Only the first row is used if several rows share the name and key.
      if (results.next()) {
        return results.getString(1);
      }
    } catch (Exception e) {
      ISISLogger.getLogger(this).logp(Level.SEVERE, getClass().getName(), "readKey", "Unable to load resource bundle data", e);
    } finally {
      close(statement);
    }
    return null;
  }

  private void close (Statement statement) {
    if (statement != null) {
      try {
        statement.close();
      } catch (Exception exception) {
        ISISLogger.getLogger().logp(Level.WARNING, getClass().getName(), "close", "Failed to close database statement");
      }
    }
  }
}
