package com.selvinia.db.pool;

import com.selvinia.db.DPLogger;
import com.selvinia.db.OrderedMap;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;

/**
 * Wraps a driver Connection for the pool and adds lease status, an error flag and a pending-work
 * flag. execute and select run each call on a fresh Statement.
 */
public class DBConnection implements Connection {

	protected Connection dbCon			= null;
	protected Statement stmt			= null;
	/**
	 * Set to true by failed execute or select calls and cleared only by clearError().
	 */
	protected boolean error 			= false;
	/**
	 * Set true only by setLeaseStatus(). close() and destroy() set it false.
	 */
	protected boolean status			= false;	// ACTIVE = true, RELEASED = false
	/**
	 * Set by execute(String) when auto-commit is off. Cleared only by commit(), rollback() and
	 * rollback(Savepoint). While true, setAutoCommit(true) throws.
	 */
	protected boolean existNotCommitedProcess 	= false;
	private Throwable t			= null;
	
	/**
	* the constructor specifies a connection instance of <False> java.sql.Connection<End>
	* @param con the connection 
	*/
	public DBConnection(Connection con) throws SQLException {
		this.dbCon = con;
		this.error = false;
		if (this.dbCon == null) {
			DPLogger.DB_LOG.warning("Statement is null. So throws Exception");
			throw new SQLException("The specified connection is null.");
		}
		// Created once and reused. setLeaseStatus refills its stack trace on each lease, so
		// finalize shows where the latest lease happened.
		this.t =  new Throwable();
	}



	/**
	* closes the connection object associated with this.
	*/
	public void close() {
		// Cleared before the null check so finalize never reports a closed connection, even when
		// close() is called twice.
		this.status = false;
		if(this.dbCon == null) {
			DPLogger.DB_LOG.warning("Could not close DBConnection because it is null");
			return;
		}
		try{
			this.dbCon.close();
		}
		catch(SQLException e) {
			DPLogger.EXCEPTION.log(Level.WARNING  , "While calls close method, " , e);
		}
		finally {
			// Nulled even when the driver's close fails, so every later call on this wrapper gets
			// the "connection is null" SQLException. Close errors are logged, not thrown.
			this.dbCon = null;
		}
  	}


	/**
	* destroys the connection object associated with this.
	*/
	public void destroy() throws SQLException {
		// Unlike close(), keeps the inner connection reference and lets driver errors reach the
		// caller. Throws if close() already ran.
		this.status = false;
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		this.dbCon.close();
  	}


	/**
	* verifies whether an error occurs or not by this connection.
	*/
	public boolean isError(){
		return this.error;
	}


	/**
	* clears the error occurs by this connection.
	*/
	public void clearError(){
		this.error = false;
	}


	/**
	* creates < False > java.sql.Statement<End> instance.
	* @return Statement instance.
	*/
	public Statement createStatement() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return this.dbCon.createStatement();
  	}


	/**
	* creates PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return this.dbCon.prepareStatement(sql);
  	}


	/**
	* creates CallableStatement instance.
	* @return CallableStatement instance.
	*/
	public CallableStatement prepareCall(String sql) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* converts java.lang.String object to database compatible SQL sentence.
	* @return SQL sentence string.
	*/
	public String nativeSQL(String sql) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* set AutoCommit mode.
	*/
	public void setAutoCommit(boolean status) throws SQLException {
		try {
			if(this.dbCon == null) throw new SQLException("DB is down");
			// Under JDBC, switching auto-commit on commits the open transaction. So it is refused
			// while execute(String) has left uncommitted work; commit() or a rollback clears the
			// flag first.
			if(status && this.existNotCommitedProcess) {
				throw new SQLException("Not commited or rollbacked processes exist in connection.");
			}
			this.dbCon.setAutoCommit(status);
		}
		catch(SQLException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		return;
  	}
	
	
	/**
	* gets AutoCommit mode.
	*/
	public boolean getAutoCommit() throws SQLException {
		try {
			if(this.dbCon == null) throw new SQLException("DB is down");
			return this.dbCon.getAutoCommit();
  		}
		catch(SQLException e) {
			System.err.println(e.getMessage());
			throw e;
		}
  	}


	/**
	* commits transactions by this connection.
	*/
	public void commit() throws SQLException {
		try {
			if(this.dbCon == null) throw new SQLException("DB is down");
			this.dbCon.commit();
			this.existNotCommitedProcess = false;
		}
		catch(SQLException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		return;
  	}


	/**
	* rollbacks transactions by this connection.
	*/
	public void rollback() throws SQLException {
		try {
			if(this.dbCon == null) throw new SQLException("DB is down");
			this.dbCon.rollback();
			this.existNotCommitedProcess = false;
		}
		catch(SQLException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		return;
  	}
	


	/**
	* verifies database is closed or not.
	*/
	public boolean isClosed() throws SQLException {
		try{
			if(this.dbCon == null) throw new SQLException("The specified connection is null.");
			return this.dbCon.isClosed();
		}
		catch(SQLException e) {
			System.err.println(e.getMessage());
			throw e;
		}
  	}


	
	/**
	* get database metadata. 
	* @return DatabaseMetaData.
	*/
	public DatabaseMetaData getMetaData() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return  null;
  	}


	/**
	* set if the connection is readonly or not.
	*/
	public void setReadOnly(boolean readOnly) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}


	/**
	* verifies if the connection is readonly or not.
	*/
	public boolean isReadOnly() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return false;
  	}


	/**
	* set catalog.
	*/
	public void setCatalog(String catalog) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}


	/**
	* gets catalog.
	* @return catalog string.
	*/
	public String getCatalog() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* set transaction isolation LEVEL.
	*/
	public void setTransactionIsolation(int level) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}


	/**
	* gets transaction isolation LEVEL.
	* @return transaction isolation level.
	*/
	public int getTransactionIsolation() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return 0;
  	}


	/**
	* gets warnings.
	* @return SQLWarning instance
	*/
	public SQLWarning getWarnings() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return this.dbCon.getWarnings();
  	}


	/**
	* clears warnings.
	*/
	public void clearWarnings() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		this.dbCon.clearWarnings();
		return;
  	}


	/**
	* creates java.sql.Statement instance.
	* @return Statement instance.
	*/
	public Statement createStatement(int resultSetType , int resultSetConcurrency) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql , int resultSetType,int resultSetConcurrency) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.CallableStatement instance.
	* @return CallableStatement instance.
	*/
	public CallableStatement prepareCall(String sql , int resultSetType , int resultSetConcurrency) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* gets typemap
	* @return Map instance
	*/
	public Map getTypeMap() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* set typemap
	*/
	public void setTypeMap(Map typeMap) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}
	
	
	/**
	* set holdability
	*/
	public void setHoldability(int holdability) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}


	/**
	* get holdability
	* @return integer value of holdability
	*/
	public int getHoldability() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return 0;
  	}


	/**
	* sets Savepoint instance.
	* @return Savepoint
	*/
	public Savepoint setSavepoint() throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* sets Savepoint instance with name.
	* @return Savepoint
	*/
	public Savepoint setSavepoint(String value) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return this.dbCon.setSavepoint(value);
  	}


	/**
	* execute rollback to Savepoint instance.
	*/
	public void rollback(Savepoint value) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		this.dbCon.rollback(value);
		this.existNotCommitedProcess = false;
  	}


	/**
	* releases Savepoint instance.
	*/
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return;
  	}
	
	
	/**
	* creates < False > java.sql.Statement<End> instance.
	*/
	public Statement createStatement(int resultSetType , int resultSetConcurrency , int resultSetHoldability) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql , int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.CallableStatement instance.
	* @return CallableStatement instance.
	*/
	public CallableStatement prepareCall(String sql , int resultSetType , int resultSetConcurrency , int resultSetHoldability) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql , int autoGeneratedKeys) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return this.dbCon.prepareStatement(sql, autoGeneratedKeys);
  	}


	/**
	* creates java.sql.PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql , int[] columnIndexes) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}


	/**
	* creates java.sql.PreparedStatement instance.
	* @return PreparedStatement instance.
	*/
	public PreparedStatement prepareStatement(String sql , String[] columnNames) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		return null;
  	}
	
	
	/**
	* executes the specified SQL sentence.
	* @param sql the SQL sentence
	* @return the number of line specified SQL sentence affected in the TABLE
	*/
	public int execute(String sql) throws SQLException {
		try{ 
			if(this.dbCon == null) throw new SQLException("The specified connection is null.");
			if (sql == null) {
				DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
				throw new SQLException("The specified SQL query is null.");
			}
			// Whitespace-only SQL such as "   " is rejected the same as empty SQL.
			if (sql.trim().length() < 1) {
				DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
				throw new SQLException("The specified SQL query is empty.");
			}
			int result = this.executeUpdate(sql);
			// Checked after the update, so only a successful update marks pending work. A failed
			// one sets error and leaves the flag as it was.
			if(!this.getAutoCommit()) this.existNotCommitedProcess = true;	
			return result;
		}
		catch(SQLException e){ 
			System.err.println(e.getMessage());
			throw e;
		}

  	}


	/**
	* executes multiple SQL sentences wrapping those within a transaction.
	* @param sql String array of several SQL sentences
	* @return the number of line specified SQL sentences affected in the TABLE
	*/
	public int execute(String[] sql) throws SQLException {
		try{
			if(this.dbCon == null) throw new SQLException("The specified connection is null.");
			if (sql == null) {
				DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
				throw new SQLException("The specified SQL query is null.");
			}
			int result = 0;
			try {
				if (this.stmt == null) this.stmt = this.createStatement();
				// The batch runs in its own transaction. If the caller already had uncommitted
				// work on this connection, the commit below commits that work too, and a rollback
				// discards it.
				this.setAutoCommitModeOff();
				for (int i = 0; i < sql.length; i++) {
					DPLogger.DB_QUERY.info(sql[i]);
					// Counts are summed across the batch: statements touching 3 and 2 rows return
					// 5. An empty array commits nothing and returns 0.
					result += this.stmt.executeUpdate(sql[i]);
				}
				this.commit();
			}
			catch (SQLException se) {
				DPLogger.DB_LOG.warning("Failed to execute the sql statement. ERROR=" + se.getMessage() + "  SQL=" + sql);
				DPLogger.EXCEPTION.log(Level.WARNING, "While executing sql statement" , se);
				// A failing statement rolls back every earlier statement of the batch before the
				// exception is rethrown.
				this.rollback();
				this.error = true;
				throw se;
			}
			finally {
				// Commit or rollback has already cleared existNotCommitedProcess, so turning
				// auto-commit back on is not refused and the connection leaves here in auto-commit
				// mode.
				this.setAutoCommitModeOn();
				if (this.stmt != null) {
					this.stmt.close();
					this.stmt = null;
				}
			}
			return result;
		}
		catch(SQLException e){
			System.err.println(e.getMessage());
			throw e;
		}
	}


	/*
	* executes the specified SQL sentence.
	* @param sql the SQL sentence
	* @return the number of line specified SQL sentence affected in the TABLE
	*/
	private int executeUpdate(String sql) throws SQLException {
		if(this.dbCon == null) throw new SQLException("The specified connection is null.");
		if (sql == null) {
			DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
			throw new SQLException("The specified SQL query is null.");
		}
		if (sql.trim().length() < 1) {
			DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
			throw new SQLException("The specified SQL query is empty.");
		}
		try {
			// A fresh statement is created per call and closed in the finally block. Resetting the
			// field to null makes the next call create a new one.
			if (this.stmt == null) this.stmt = this.createStatement();
			DPLogger.DB_QUERY.info(sql);
			return this.stmt.executeUpdate(sql);
		}
		catch (SQLException se) {
			DPLogger.DB_LOG.warning("Failed to execute the sql statement. ERROR=" + se.getMessage() + "  SQL=" + sql);
			DPLogger.EXCEPTION.log(Level.WARNING, "While executing sql statement" , se);
			this.error = true;
			throw se;
		}
		finally {
			if (this.stmt != null) {
				this.stmt.close();
				this.stmt = null;
			}
		}
	}


	/**
	* executes SQL selection  sentence.
	* if any problem occurs, the SQLException is rethrown.
	* @param sql SQL sentence string.
	* @return OrderedMap array which has key(column's name)-value data; null values are left out.
	**/
	public OrderedMap[] select(String sql) throws SQLException{
		try{
			if(this.dbCon == null) throw new SQLException("The specified connection is null.");

			if (sql == null) {
				DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
				throw new SQLException("The specified query is null.");
			}

			if (sql.trim().length() < 1) {
				DPLogger.DB_LOG.warning("Invalid sql. SQL="	+ sql);
				throw new SQLException("The specified query is empty.");
			}

			ResultSet rs = null;
			try {
				if (this.stmt == null) this.stmt = this.dbCon.createStatement();
				DPLogger.DB_QUERY.info(sql);
				rs = stmt.executeQuery(sql);

				ArrayList list = new ArrayList();
				ResultSetMetaData metaData = rs.getMetaData(); 
				int colSize = metaData.getColumnCount();
				// Sized colSize + 1 so JDBC's 1-based column indexes can be used directly. Slot 0
				// stays unused.
				String[] colNames	 = new String[colSize + 1];

				for (int i = 1; i <= colSize; i++) {
					colNames[i] = metaData.getColumnLabel(i);
				}

				String value		 	= null;
				OrderedMap hash		= null;
				int i = 1;
				while (rs.next()) {
					hash = new OrderedMap();
					for (int j = 1; j <= colSize; j++) {
						value = rs.getString(j);
						// SQL NULL columns are left out, so the row map has no key for them rather
						// than a null value. All other values arrive as strings via getString.
						if(value == null) continue;
						hash.put(colNames[j], value);
					}
					list.add(hash);
					i++;
				}
				rs.close();
				// A query with no rows yields an empty array, never null.
				return (OrderedMap[]) list.toArray(new OrderedMap[list.size()]);
			}
			catch (SQLException se) {
				DPLogger.DB_LOG.warning("Failed to execute the sql statement. ERROR=" 
										+ se.getMessage() + "  SQL=" + sql);
				DPLogger.EXCEPTION.log(Level.WARNING, "While executing sql statement" , se);
				this.error = true;
				throw se;
			}
			finally {
				// Closing the statement also closes its result set under JDBC, which covers the
				// error path where rs.close() was not reached.
				if (this.stmt != null) {
					this.stmt.close();
					this.stmt = null;
				}
			}
		}
		catch(SQLException e){
			System.err.println(e.getMessage());
			throw e;
		}
  	}

	/**
	* executes SQL selection sentence whose values are given as parameters.
	* @param sql SQL sentence string with a ? for each value.
	* @param values the values, in the order of the ?s.
	* @return the first column of the first row, or null when no row is selected.
	**/
	public String selectFirst(String sql, Object[] values) throws SQLException {
		PreparedStatement ps = this.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		finally {
			ps.close();
		}
	}
	
	
	
	/**
	* when a still leased connection is garbage collected, notifies the pool manager
	* and prints the stack trace recorded at lease time.
	*/
	protected void finalize() {
		// Only a connection still leased when collected is reported. close() and destroy() clear
		// status and avoid this.
		if(this.status) {
			DBConnectionPoolManager.getInstance().notifyFinalizedConnection(this);
			t.printStackTrace();
		}
		return;
	}


	/**
	* sets status TRUE to indicate leased.
	* records the current stack trace for finding connections that are never returned.
	*/
	public void setLeaseStatus() {
		// Replaces the trace of any earlier lease with the current call stack.
		this.t.fillInStackTrace();
		this.status = true;
	}


	/**
	 * Goes through setAutoCommit, so the pending-work check applies here too.
	 */
	public void setAutoCommitModeOn() throws SQLException {
		this.setAutoCommit(true);
	}


	public void setAutoCommitModeOff() throws SQLException {
		this.setAutoCommit(false);
	}



	public boolean isWrapperFor(Class iface) {
		return false;
	}
	
	public Object unwrap(Class iface) {
		return null;
	}


	public NClob createNClob() {
		return null;
	}
	
	public SQLXML createSQLXML() {
		return null;
	}
	
	public boolean isValid(int timeout) {
		return false;
	}

	public void setClientInfo(String name ,String value) {
		return ;
	}

	public void setClientInfo(Properties properties) {
		return ;
	}

	public String getClientInfo(String name) {
		return null;
	}
	
	public Properties getClientInfo() {
		return null;
	}

	public Struct createStruct(String typeName , Object[] attributes) {
		return null;
	}

	public Blob createBlob() {
		return null;
	}

	public Clob createClob() {
		return null;
	}

	public Array createArrayOf(String typeName , Object[] elements) {
		return  null;
	}

	public void setSchema(String schema) {
		return ;
	}

	public String getSchema() {
		return null;
	}

	public void abort(Executor executor) {
		return ;
	}

	public void setNetworkTimeout(Executor executor , int milliseconds) {
		return ;
	}

	public int getNetworkTimeout() {
		return 0;
	}

	
}
