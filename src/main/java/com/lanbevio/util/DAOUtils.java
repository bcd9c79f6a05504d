package com.lanbevio.util;

import java.sql.Statement;
import java.util.logging.Level;

/**
 *  Common DAO utility methods
 */
public class DAOUtils {

 /**
  * Closes the passed SQL statement quietly, without throwing exceptions.
  *
  *@param  statement  The statement
  */
	public static void tryToCloseStatement(Statement statement) {
		// A null statement is skipped. A close failure is logged and swallowed, and the exception
		// itself is not logged.
		if (statement != null)
			try	{
				statement.close();
			}
			catch (Exception exception) {
				ISISLogger.getLogger().logIt(DAOUtils.class, "tryToCloseStatement()", 0, Level.WARNING.intValue(), "Failed to close database statement");
			}
	}

 /**
  *  Closes the passed statement quietly. Exceptions are logged, along with the passed message.
  *
  *@param  statement  The statement to close
  *@param  message    Message to log if there is an exception
  */
	public static void tryToCloseStatement(Statement statement, String message) {
		if (statement != null)
			try	{
				statement.close();
			}
			catch (Exception e)	{
				// Logs the caller's message, not the exception.
				ISISLogger.getLogger().logIt(DAOUtils.class, "tryToCloseStatement()", 0, Level.WARNING.intValue(), "Exception caught: caller's message=" + message);
			}
	}
}
