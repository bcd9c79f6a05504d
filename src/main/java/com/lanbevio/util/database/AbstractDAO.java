package com.lanbevio.util.database;

import com.lanbevio.util.Assert;
import com.lanbevio.util.DAOException;
import com.lanbevio.util.MethodLogger;
import com.lanbevio.util.ObjectUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A superclass for jdbc data access objects (<code>DataAccessObjects</code>).
 * Can be used to abstract the details of jdbc. Provides
 * methods to:
 * <UL>
 * <LI>
 * Execute database calls through <code>Statements</code>.
 * <LI>
 * Get a particular namespace for logging upon a method of interest.
 * </UL>
 * 
 */
public abstract class AbstractDAO implements DataAccessObject {


	/**
	 * Constructs an <code>AbstractDAO</code> for the sub-class.
	 * 
	 * @param connection A <code>Connection</code> to a database.
	 */
	protected AbstractDAO(Connection connection) {
		// A DAO cannot work without a connection, and this constructor is the only place the field
		// is set.
		Assert.assertNotNull(connection);
		this.connection = connection;
	}



	/**
	 * Executes the specified SQL <code>PreparedStatement</code> to
	 * perform an update, and returns the number of rows affected.
	 * 
	 * @param pStatement A <code>PreparedStatement</code> to execute.
	 * 
	 * @return The number of rows affected by the statement.
	 * 	
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected int executeUpdate(PreparedStatement pStatement) throws DAOException {
		final String METHOD="executeUpdate";
		try {
			Assert.assertNotNull(pStatement);
			return (pStatement.executeUpdate());
		} catch (SQLException e) {
			// The failure is logged through throwing() and rethrown wrapped with the statement
			// text. Nothing is closed here, so the caller still owns the statement.
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute prepared update",e,pStatement.toString());
		}
	}

	
	
	/**
	 * Executes the specified SQL <code>PreparedStatement</code> to
	 * perform a query, and returns a <code>ResultSet</code>.
	 * 
	 * @param pStatement A <code>PreparedStatement</code> to execute.
	 * 
	 * @return A <code>ResultSet</code> if the statement generated
	 * one. This may be <code>null</code>.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected ResultSet executeQuery(PreparedStatement pStatement) throws DAOException  {
		// Here the assertion runs before the try, unlike the update variant; SQL errors are still
		// wrapped.
		Assert.assertNotNull(pStatement);
		final String METHOD="executeQuery";
		try {
			ResultSet rset=pStatement.executeQuery();
			// A null result is only logged at FINE and returned unchanged, so callers must check
			// for null.
			if (rset==null) getLogger().logp(Level.FINE,className(),METHOD,"No rows retrieved from {0}",pStatement);
			return (rset);
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute prepared query",e,pStatement.toString());
		}
	}

	
	
	/**
	 * Executes the specified SQL <code>Statement</code> to
	 * perform an update, and returns the number of rows affected.
	 * 
	 * @param statement A <code>Statement</code> to use.
	 * @param sql An SQL statement.
	 * 
	 * @return The number of rows affected by the statement.
	 * 	
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected int executeUpdate(Statement statement,String sql) throws DAOException {
		// Both arguments are checked before execution; sql is also the context attached to any
		// DAOException.
		Assert.assertNotNull(statement);
		Assert.assertNotNull(sql);
		final String METHOD="executeUpdate";
		try {
			return (statement.executeUpdate(sql));
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute database update",e,sql);
		}
	}

	
	
	/**
	 * Executes the specified SQL <code>Statement</code> to
	 * perform a query, and returns a <code>ResultSet</code>.
	 * 
	 * @param statement A <code>Statement</code> to use.
	 * @param sql An SQL statement.
	 * 
	 * @return A <code>ResultSet</code> if the statement generated
	 * one. This may be <code>null</code>.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected ResultSet executeQuery(Statement statement,String sql) throws DAOException  {
		Assert.assertNotNull(statement);
		Assert.assertNotNull(sql);
		final String METHOD="executeQuery";
		try {
			ResultSet rset=statement.executeQuery(sql);
			// A null result is logged at FINE and passed back unchanged.
			if (rset==null) getLogger().logp(Level.FINE,className(),METHOD,"No rows retrieved from {0}",sql);
			return (rset);
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute database query",e,sql);
		}
	}

	
	/**
	 * Executes an SQL statement (e.g. stored procedure).
	 * 
	 * @param statement A <code>Statement</code>.
	 * @param sql An SQL statement.
	 * 
	 * @return Whether the returned value is a result set.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected boolean execute(Statement statement,String sql) throws DAOException {
		Assert.assertNotNull(statement);
		Assert.assertNotNull(sql);
		final String METHOD="execute";
		try {
			// Following JDBC execute, true means the first result is a ResultSet; false means an
			// update count or no result.
			return (statement.execute(sql));
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute database statement",e,sql);
		}
	}

	
	
	/**
	 * Executes a prepared statement (e.g. ad hoc SQL).
	 * 
	 * @param pstmt A <code>PreparedStatement</code>.
	 * 
	 * @return Whether the returned value is a result set.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected boolean execute(PreparedStatement pstmt) throws DAOException {
		final String METHOD="execute";
		try {
			Assert.assertNotNull(pstmt);
			return (pstmt.execute());
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute prepared statement",e,pstmt.toString());
		}
	}



	/**
	 * Executes a batch statement (e.g. for bulk inserts or updates).
	 * 
	 * @param pstmt A <code>PreparedStatement</code>.
	 * 
	 * @return An array of update counts containing one element for
	 * each command in the batch.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see java.sql.PreparedStatement#executeBatch().
	 */
	protected int[] executeBatch(PreparedStatement pstmt) throws DAOException {
		final String METHOD="executeBatch";
		try {
			Assert.assertNotNull(pstmt);
			// BatchUpdateException is a SQLException, so its per-command counts are reachable only
			// through the wrapped cause.
			return (pstmt.executeBatch());
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to execute batch statement",e,pstmt.toString());
		}
	}



	/**
	 * Executes a batch statement (e.g. for bulk inserts or updates)
	 * without wrapping any failure.
	 * 
	 * @param pstmt A <code>PreparedStatement</code>.
	 * 
	 * @return An array of update counts containing one element for
	 * each command in the batch.
	 * 
	 * @throws <code>SQLException</code> if anything goes wrong.
	 * 
	 * @see java.sql.PreparedStatement#executeBatch().
	 */
	protected int[] simpleExecuteBatch(PreparedStatement pstmt) throws SQLException {
		// Nothing is logged or wrapped, so a BatchUpdateException and its partial update counts
		// reach the caller directly.
		Assert.assertNotNull(pstmt);
		return (pstmt.executeBatch());
	}



	/**
	 * Adds the current register settings to a batch.
	 * 
	 * @param pstmt A <code>PreparedStatement</code> to batch.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see java.sql.PreparedStatement#addBatch().
	 */
	protected void addBatch(PreparedStatement pstmt) throws DAOException {
		final String METHOD="addBatch";
		try {
			Assert.assertNotNull(pstmt);
			// Captures the parameters bound so far, so they must be set before this call.
			pstmt.addBatch();
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to add prepared batch statement",e,pstmt.toString());
		}
	}



	/**
	 * Adds an SQL statement to a batch.
	 * 
	 * @param stmt A <code>Statement</code> to batch.
	 * @param sql An SQL statement.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see java.sql.Statement#addBatch(String).
	 */
	protected void addBatch(Statement stmt,String sql) throws DAOException {
		final String METHOD="addBatch";
		try {
			Assert.assertNotNull(stmt);
			// sql is not asserted here and appears only as context in the exception.
			stmt.addBatch(sql);
		} catch (SQLException e) {
			getLogger().throwing(className(),METHOD,e);
			throw new DAOException("Failed to add batch statement",e,sql);
		}
	}
	
	
	
	/**
	 * Prepares a reusable <code>PreparedStatement</code> proxy for execution.
	 * The proxy allows some common try/catch/log functionality to wrap execution,
	 * which should make error handling less painful (and all handled in one
	 * place, here), and make calling code easier to read.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param resultSetType A result set type.
	 * @param resultSetConcurrency A result set concurrency.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>PreparedStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see #prepareStatement(String,String).
	 */
	protected PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency,Object sourceObject,String invokingMethod) throws DAOException {
		// The real statement is prepared first, so if that fails DAOException is thrown before any
		// proxy exists. The sql, logger, source object and method name go to the proxy handler for
		// its error reports.
		return ((PreparedStatement) StatementInvocationHandler.newInstance(
			tryToPrepareStatement(sql,resultSetType,resultSetConcurrency),
			new Class[] {PreparedStatement.class},sql,getLogger(),sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>PreparedStatement</code> proxy for execution.
	 * See above for details.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>PreparedStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected PreparedStatement prepareStatement(String sql,Object sourceObject,String invokingMethod) throws DAOException {
		// Defaults to a forward-only, read-only result set.
		return (prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>PreparedStatement</code> proxy for execution.
	 * See above for details.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>PreparedStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected PreparedStatement prepareStatement(String sql,String invokingMethod) throws DAOException {
		// Uses this DAO as the source object in error reports.
		return (prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this,invokingMethod));
	}
	
	
	
	/**
	 * Creates a reusable <code>Statement</code> proxy.
	 * The proxy allows some common try/catch/log functionality to wrap execution,
	 * which should make error handling less painful (and all handled in one
	 * place, here), and make calling code easier to read.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param resultSetType A result set type.
	 * @param resultSetConcurrency A result set concurrency.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>Statement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see #createStatement(String,String).
	 */
	protected Statement createStatement(String sql,int resultSetType,int resultSetConcurrency,Object sourceObject,String invokingMethod) throws DAOException {
		// sql is not used to create the statement; it is only handed to the proxy handler as
		// logging context.
		return ((Statement) StatementInvocationHandler.newInstance(
			tryToCreateStatement(resultSetType,resultSetConcurrency),
			new Class[] {Statement.class},sql,getLogger(),sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>Statement</code> proxy.
	 * See above for details.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>Statement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected Statement createStatement(String sql,Object sourceObject,String invokingMethod) throws DAOException {
		// Defaults to a forward-only, read-only result set.
		return (createStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>Statement</code> proxy.
	 * See above for details.
	 * 
	 * @param sql An SQL query to prepare for execution.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>Statement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected Statement createStatement(String sql,String invokingMethod) throws DAOException {
		// Uses this DAO as the source object in error reports.
		return (createStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a reusable <code>CallableStatement</code> proxy for execution.
	 * See above for details.
	 * 
	 * @param sql An SQL stored procedure to prepare for execution.
	 * @param resultSetType A result set type.
	 * @param resultSetConcurrency A result set concurrency.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>CallableStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 * 
	 * @see #prepareCall(String,String).
	 */
	protected CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency,Object sourceObject,String invokingMethod) throws DAOException {
		// The real call is prepared before the proxy is built, so a preparation failure leaves
		// nothing to close.
		return ((CallableStatement) StatementInvocationHandler.newInstance(
			tryToPrepareCall(sql,resultSetType,resultSetConcurrency),
			new Class[] {CallableStatement.class},sql,getLogger(),sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>CallableStatement</code> proxy for execution.
	 * See above for details.
	 * 
	 * @param sql An SQL stored procedure to prepare for execution.
	 * @param sourceObject The original source object, for detailed error logging.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>CallableStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected CallableStatement prepareCall(String sql,Object sourceObject,String invokingMethod) throws DAOException {
		// Defaults to a forward-only, read-only result set.
		return (prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,sourceObject,invokingMethod));
	}
	
	
	
	/**
	 * Prepares a forward only, read-only <code>CallableStatement</code> proxy for execution.
	 * See above for details.
	 * 
	 * @param sql An SQL stored procedure to prepare for execution.
	 * @param invokingMethod The original calling method, for detailed error logging.
	 * 
	 * @return A reusable <code>CallableStatement</code> proxy.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected CallableStatement prepareCall(String sql,String invokingMethod) throws DAOException {
		// Uses this DAO as the source object in error reports.
		return (prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this,invokingMethod));
	}



	/**
	 * Closes a <code>Statement</code>.
	 * 
	 * @param statement A <code>Statement</code> to close.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected void close(Statement statement) throws DAOException {
		// A null statement is ignored, so this can run in finally blocks where creation failed.
		// Close failures are wrapped but not logged.
		if (statement!=null) {
			try {
				statement.close();
			} catch (SQLException e) {
				throw new DAOException("Failed to close database statement",e,statement.toString());
			}
		}
	}
	
	
	
	/**
	 * Closes a <code>ResultSet</code>.
	 * 
	 * @param resultSet A <code>ResultSet</code> to close.
	 * 
	 * @throws <code>DAOException</code> if anything goes wrong.
	 */
	protected void close(ResultSet resultSet) throws DAOException {
		// A null result set is ignored, and close failures are wrapped but not logged.
		if (resultSet!=null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				throw new DAOException("Failed to close result set",e,resultSet);
			}
		}
	}
	
	
	
	private PreparedStatement tryToPrepareStatement(String sql,int resultSetType,int resultSetConcurrency) throws DAOException {
		final String METHOD="tryToPrepareStatement";
		try {
			// Failures are logged and wrapped with the SQL text for context.
			return (getConnection().prepareStatement(sql,resultSetType,resultSetConcurrency));
		} catch (SQLException sqlex) {
			getLogger().throwing(className(),METHOD,sqlex);
			throw new DAOException("Failed to prepare database statement",sqlex,sql);
		}
	}
	
	
	
	private Statement tryToCreateStatement(int resultSetType,int resultSetConcurrency) throws DAOException {
		final String METHOD="tryToCreateStatement";
		try {
			// No SQL is attached to a failure here, because none is needed to create a plain
			// statement.
			return (getConnection().createStatement(resultSetType,resultSetConcurrency));
		} catch (SQLException sqlex) {
			getLogger().throwing(className(),METHOD,sqlex);
			throw new DAOException("Failed to create database statement",sqlex);
		}
	}
	
	
	
	private CallableStatement tryToPrepareCall(String sql,int resultSetType,int resultSetConcurrency) throws DAOException {
		final String METHOD="tryToPrepareCall";
		try {
			// Failures are logged and wrapped with the procedure text for context.
			return (getConnection().prepareCall(sql,resultSetType,resultSetConcurrency));
		} catch (SQLException sqlex) {
			getLogger().throwing(className(),METHOD,sqlex);
			throw new DAOException("Failed to prepare callable statement",sqlex,sql);
		}
	}
	
	
	
	/**
	 * Returns the <code>Connection</code> used by this <code>AbstractDAO</code>.
	 * 
	 * @return A <code>Connection</code>. This will not be <code>null</code>.
	 */
	public final Connection getConnection() {
		// Re-checks the invariant set up by the constructor.
		Assert.assertNotNull(connection);
		return (connection);
	}
	
	
	
	/**
	 * Returns a <code>Logger</code> for general logging - e.g. of SQL.
	 * 
	 * @return A package-level <code>Logger</code>.
	 */
	protected Logger getLogger() {
		// Cached on first use. The name comes from the runtime class's package, so subclasses in
		// other packages log under their own package.
		if (logger==null) logger=Logger.getLogger(getClass().getPackage().getName());
		return (logger);
	}
	
	
	
	/**
	 * Returns a <code>MethodLogger</code> for logging upon a particular method.
	 * 
	 * @param methodName A method name.
	 * 
	 * @return A <code>MethodLogger</code> backed by the package-level <code>Logger</code>.
	 */
	protected MethodLogger getLogger(String methodName) {
		// Binds the package logger to this class name and the given method.
		return (MethodLogger.getLogger(getLogger(),className(),methodName));
	}
	
	
	
	/**
	 * Returns the name of this class for logging purposes.
	 * 
	 * @return The name of this class.
	 */
	protected final String className() {
		// Uses the runtime class, so log entries name the concrete subclass rather than
		// AbstractDAO.
		return (getClass().getName());
	}
	
	
	
	/**
	 * Returns the result of calling <code>toString()</code> on an
	 * <code>Object</code>.
	 * 
	 * @param object An <code>Object</code>.
	 * 
	 * @return A <code>String</code>. If the object is <code>null</code>
	 * then returns <code>null</code>.
	 */
	protected static final String toStringOrNull(Object object) {
		return (ObjectUtils.toStringOrNull(object));
	}
	
	
	
	private Connection connection;
	
	private Logger logger;
}
