/*
 * Keeps named pool managers in a shared synchronized map, one per key, and each manager owns one
 * connection pool built from a properties file. startDBManager must run first: it loads the pool
 * settings, builds a factory that ties every new connection back to this manager, creates the pool
 * with the initial count, then leases and releases one connection as a start-up check.
 * getConnection grows the pool toward the maximum when nothing is free. release returns a
 * connection, or drops it when enough are already free or it reported an error.
 */
package com.selvinia.db.pool;

import com.selvinia.db.DBConfigValue;
import com.selvinia.db.DBConnectionFactory;
import com.selvinia.db.DBPropertiesFailedException;
import com.selvinia.db.DBPropertiesFormatException;
import com.selvinia.db.DPLogger;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnectionPoolManager {

	private static final String DEFAULT_KEY = "DEFAURT_INSTANCE";
	private DBConnectionPool dbConPool = null;
	/**
	 * Shared across the JVM; locking on this map also guards the look-up-then-insert below, so two
	 * threads asking for one key get the same manager.
	 */
	private static final Map managerMap = Collections.synchronizedMap(new HashMap());
	private DBPConfigValue dbConfig;
	private List conDBList;
	
	/**
	 * Private so managers only come from getInstance or createInstance and are always registered
	 * in managerMap.
	 */
	private DBConnectionPoolManager(){}
	
	public static DBConnectionPoolManager getInstance(){
		DBConnectionPoolManager manager = null;
		synchronized (managerMap) {
			manager = (DBConnectionPoolManager) managerMap.get(DEFAULT_KEY);
			if (manager == null) {
				manager = new DBConnectionPoolManager();
				managerMap.put(DEFAULT_KEY, manager);
			}
		}
		return manager;
	}
	
	/**
	 * A null key falls back to the default manager, and a key equal to DEFAULT_KEY returns that
	 * same manager.
	 */
	public static DBConnectionPoolManager createInstance(String key){
		if (key == null) {
			return getInstance();
		}
		DBConnectionPoolManager manager = null;
		synchronized (managerMap) {
			manager = (DBConnectionPoolManager) managerMap.get(key);
			if (manager == null) {
				manager = new DBConnectionPoolManager();
				managerMap.put(key, manager);
			}
		}
		return manager;
	}
	
	/**
	 * Assigns static DPLogger fields, so the loggers apply to every manager, not only this one.
	 */
	public void setLogger(Logger debug, Logger exception) {
		DPLogger.DB_LOG = debug;
		DPLogger.EXCEPTION = exception;
	}
	
	public void setLogger(Logger logger) {
		setLogger(logger, logger);
	}
	
	public void startDBManager() throws DBConnectionFailedException, DBPropertiesFailedException, DBPropertiesFormatException {
		startDBManager(null);
	}
	
	/**
	 * Calling this again replaces dbConfig but keeps an existing pool, because the pool is only
	 * built while dbConPool is null.
	 */
	public void startDBManager(String path) throws DBConnectionFailedException, DBPropertiesFailedException, DBPropertiesFormatException{
		DBPConfigParser dbParser = new DBPConfigParser();
		if (!dbParser.load(path)) {
			DPLogger.EXCEPTION.warning("Fatal Error - Could not load db.properties. FILE="+dbParser.getConFileName());
			throw new DBPropertiesFailedException("Fatal Error - Could not load db.properties. FILE="+dbParser.getConFileName());
		}
		if (dbParser.getConfigValue() instanceof DBPConfigValue) {
			dbConfig = (DBPConfigValue)dbParser.getConfigValue();
		} else {
			DPLogger.EXCEPTION.warning("initialize error DBConfigValuePool wasn't returned.");
			throw new DBPropertiesFailedException("initialize error DBConfigValuePool wasn't returned.");
		}
		DBConnectionFactory dbFactory = null;
		try {
			dbFactory = new DBPConnectionFactory(this, dbConfig);
		}
		catch (SQLException e) {
			DPLogger.EXCEPTION.warning(e.getMessage());
			throw new DBPropertiesFailedException(e.getMessage(), e);
		}
		if (dbConPool == null) {
			try {
				dbConPool = new DBConnectionPool();
				dbConPool.initPool(dbConfig.getInitPool(), dbFactory);
				// INTERVAL is read in seconds and converted to milliseconds, so 3 becomes 3000.
				dbConPool.setWaitInterval(dbConfig.getInterval() * 1000);
				DPLogger.DB_LOG.info("DB Connection Pool is ready.");	
			} 
			catch (SQLException e) {
				dbConPool = null;
				DPLogger.DB_LOG.severe("DBConnection not created for min pooling Manager Exiting. ERROR=" + e.getMessage());
				throw new DBConnectionFailedException("DBConnection is not created", e);
			}
			catch (Exception e) {
				dbConPool = null;
				DPLogger.EXCEPTION.log(Level.WARNING, "Could not setup diver for database", e);
				throw new DBConnectionFailedException("Could not setup diver for database", e);
			}
		}
		
		if (dbConPool == null) {
			DPLogger.DB_LOG.severe("DBConnection not created for min pooling Manager Exiting, please check the logs");
			throw new DBConnectionFailedException("DBConnection is not created");
		}
		// Any failure here, including the exception thrown inside this block, is caught below and
		// rethrown as DBConnectionFailedException with its cause.
		try {
			DBConnection con = null;
			if ((con = getConnection()) == null) {
				DPLogger.DB_LOG.severe("DBConnection not created for min pooling Manager Exiting.");
				throw new DBConnectionFailedException("DBConnection is not created");
			}
			release(con);
		} 
		catch (Exception e) {
			e.printStackTrace();
			DPLogger.DB_LOG.severe("DBConnection not created for min pooling Manager Exiting. ERROR=" + e.getMessage());
			throw new DBConnectionFailedException("DBConnection is not created", e);
		}
		if (dbConfig.getQueryLogger() != null) {
			DPLogger.initQueryLog(dbConfig.getQueryLogger());
		}
		if (dbConfig.getPoolLogger() != null) {
			DPLogger.initPoolLog(dbConfig.getPoolLogger());
		}
	}
	
	/**
	 * Needs a successful startDBManager first, since it sets dbConPool and dbConfig. Only the grow
	 * decision holds the lock; the wait runs outside it. Example: MAX_POOL_COUNT 2 with 0 free and
	 * 1 leased gives 1 created, so one connection is added; with 2 leased none is added and the
	 * call waits up to TIMEOUT seconds, 5 meaning 5000 ms.
	 */
	public DBConnection getConnection() throws DBConnectionFailedException, DBConnectionNotPooledException {
		DBConnection con;
		try {
			synchronized (this) {
				int pooledCount = dbConPool.getFreeConnectionCount();
				int leasedCount = dbConPool.getLeasedConnectionCount();
				int createdCount = pooledCount + leasedCount;
				if (pooledCount < 1 && createdCount < dbConfig.getMaxPool()) {
					DPLogger.DB_LOG.info(" Number of connections is less than maximum pool count, hence assigning");
					dbConPool.newConnection();
				}
			}
			con = dbConPool.getConnection(dbConfig.getTimeOut() * 1000);
			con.setLeaseStatus();
		} catch (DBConnectionFailedException e) {
			System.err.println(e.getMessage());
			throw e;
		} catch (DBConnectionNotPooledException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		return con;
	}
	
	/**
	 * With INIT_POOL_COUNT 2 and 3 free, the connection is removed; with 2 free it goes back
	 * unless it reported an error.
	 */
	public synchronized void release(DBConnection con) {
		int freeCount = dbConPool.getFreeConnectionCount();
		DPLogger.POOL_LOG.fine("Called the release method. freeCount:" + freeCount);
		if (freeCount > dbConfig.getInitPool()) {
			DPLogger.DB_LOG.info("free Count is " + freeCount + " so connection is removed.");
			dbConPool.removeConnection(con);
		} 
		else if (con.isError()) {
			DPLogger.DB_LOG.info("This connection got error, so connection is removed.");
			dbConPool.removeConnection(con);
		} 
		else {
			dbConPool.returnConnection(con);
		}
	}
	
	public synchronized void allRelease() throws SQLException {
		DPLogger.DB_LOG.info("Releasing all connections");
		dbConPool.release();	
	}
	
	public String getDBType() {
		return dbConfig.getType();
	}
	
	public void notifyFinalizedConnection(DBConnection con) {
		DPLogger.DB_LOG.warning("Found the connection as unreleased.");
		dbConPool.removeConnection(con);
	}

	public DBConfigValue getConfigValue(){
		return dbConfig;
	}

	int getFreeConnectionCount() {
		return dbConPool.getFreeConnectionCount();
	}

}
